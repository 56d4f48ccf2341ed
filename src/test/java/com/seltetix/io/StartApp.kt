/*
 * Runs a returning user from WelcomeActivity into MainActivity and prints where it lands. The
 * privacy flag is preset so the agreement is skipped, the launcher must finish, and the main
 * screen is built from the intent it started. After the device login and a non-empty node label,
 * it prints the bar, the account, node, mode and connect labels, and the uid. It asserts nothing,
 * so only a timeout in waitFor fails it.
 */
package com.seltetix.io

import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.MainActivity
import com.seltetix.io.ui.WelcomeActivity
import com.seltetix.io.utils.JSCS_DateManager
import com.tencent.mmkv.MMKV
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command: starts the backend replacement, runs the app from App and its
 * launcher (a returning user, past the agreement) and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHarness.server
        AppHarness.tunnel()
        // Without this flag the launcher heads to the agreement screen, as StartTest shows, and
        // the started intent would not lead to MainActivity.
        MMKV.defaultMMKV().encode("privacy_4.0.0", "1")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        waitFor("launcher") { welcome.isFinishing }
        val next = shadowOf(welcome).nextStartedActivity
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        waitFor("device login") { JSCS_DateManager.instance.localUser != null }
        waitFor("node") { main.findViewById<TextView>(R.id.currentSpeedLable).text.isNotEmpty() }
        val bar = main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)
        println("=== screen reached: ${main.javaClass.name} (from ${next.component!!.className})")
        println("tabs: 首页 | 会员 | 我 (${bar.javaClass.simpleName})")
        for (id in listOf(R.id.account_type_title, R.id.accountendlable, R.id.currentSpeedLable, R.id.currentmodelLable, R.id.connectButtonText))
            println("  ${main.resources.getResourceEntryName(id)}: ${main.findViewById<TextView>(id).text}")
        println("  user: ${JSCS_DateManager.instance.uid}")
    }
}
