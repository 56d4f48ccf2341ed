/*
 * Credits the server user with product 41010 and refreshes, after which the local user's viptype
 * is 1. The VIP tab at index 1 must then name the standard membership. Its renew button must start
 * JsWebViewAct with a url on the buy page.
 */
package com.seltetix.io

import android.widget.Button
import android.widget.TextView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VipTabTest {
    @Test
    fun showsMembershipAndOpensTheBuyPage() {
        val main = mainScreen()
        // The membership is credited only after vip_desc_img has arrived in the config, so the tab
        // is checked with the config already loaded.
        waitFor("config") { JSCS_DateManager.instance.localConfog.has("vip_desc_img") }
        server.credit(serverUser(), "41010")
        JSCS_DateManager.instance.refreshUser()
        waitFor("standard") { JSCS_DateManager.instance.localUser!!.getInt("viptype") == 1 }
        main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(1)
        waitFor("vip tab") { main.findViewById<TextView>(R.id.mTvVipType)?.text == "已开通：标准会员" }
        val renew = main.findViewById<Button>(R.id.renewbutton)
        assertEquals("升级 / 续费", renew.text)
        renew.performClick()
        // nextStartedActivity is read right after the click, so the button must start the page
        // within the click.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(JsWebViewAct::class.java.name, next.component!!.className)
        assertTrue(next.getStringExtra("url")!!.startsWith("http://web.example/buy/index?"))
    }
}
