/*
 * Follows a first run with nothing stored. WelcomeActivity leads to the agreement, whose
 * bottom-sheet confirm stores privacy_4.0.0 as 1 and starts MainActivity. On the main screen the
 * device login must finish with a toast, and tabs 0 to 2 must each show exactly their own
 * fragment. The server must then hold a user with the same uid and uin and must have been asked
 * for the entrance list. The tunnel must still be Idle.
 */
package com.seltetix.io

import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.bg.BaseService
import com.seltetix.io.ui.AgreementActivity
import com.seltetix.io.ui.MainActivity
import com.seltetix.io.ui.WelcomeActivity
import com.seltetix.io.utils.JSCS_DateManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstRunAgreesThenLogsTheDeviceInOnTheMainScreen() {
        server
        AppHarness.tunnel()
        AppHarness.picasso()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Either a started activity or a finishing launcher ends the wait, so the test doesn't
        // depend on which of the two happens first.
        waitFor("agreement") { shadowOf(welcome).nextStartedActivity != null || welcome.isFinishing }
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as BottomSheetDialog
        dialog.findViewById<TextView>(R.id.btnConfirm)!!.performClick()
        assertEquals("1", MMKV.defaultMMKV().decodeString("privacy_4.0.0"))
        assertEquals(MainActivity::class.java.name, shadowOf(agreement).nextStartedActivity.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("device login") { JSCS_DateManager.instance.localUser != null && ShadowToast.getTextOfLatestToast() != null }
        listOf(HomeFragment::class, VipFragment::class, MineFragment::class).forEachIndexed { tab, shown ->
            main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(tab)
            // Comparing with a one-item list means that the expected fragment is visible and no
            // other fragment is visible with it.
            waitFor("tab $tab") { main.supportFragmentManager.fragments.filter { it.isVisible }.map { it::class } == listOf(shown) }
        }
        val uid = JSCS_DateManager.instance.uid
        assertTrue(server.users.any { it.uid == uid && it.uin == JSCS_DateManager.instance.uin })
        assertTrue(server.requests.any { it == "api-main.example/entrance/list" })
        assertEquals("bound, not started", BaseService.State.Idle, AppHarness.tunnel().state)
    }
}
