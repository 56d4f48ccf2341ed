/*
 * Drives the launch from the splash screen to MainActivity under Robolectric against the harness
 * server. The splash must finish and start MainActivity, and the device login must complete. Tabs
 * 2 and 3 of the bottom bar must each show their fragment while HomeFragment stays attached. The
 * test then waits until the config holds start_img_info, launches the splash a second time, and
 * expects it to request the campaign image from the server.
 */
package com.seltetix.io

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OldScreensTest {
    @Test
    fun theOldSplashOpensTheOldMainScreenWithItsNoticesTab() {
        // These values are discarded; they are read only for their side effects, before any
        // activity is built.
        AppHarness.server; AppHarness.tunnel(); AppHarness.picasso()
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("splash done") { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // MainActivity is built from the exact intent the splash started, so any extras the splash
        // put on it reach the main screen.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("device login") { JSCS_DateManager.instance.localUser != null }
        main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(2)
        waitFor("notices tab") { main.supportFragmentManager.fragments.any { it is JSWebView && it.isVisible } }
        main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(3)
        waitFor("me tab") { main.supportFragmentManager.fragments.any { it is MineFragment && it.isVisible } }
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment })

        waitFor("config") { JSCS_DateManager.instance.localConfog.has("start_img_info") }
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        waitFor("campaign image") { AppHarness.server.requests.contains("web.example/start.png") }
    }
}
