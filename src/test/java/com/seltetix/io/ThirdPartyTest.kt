/*
 * Covers QQ binding, WeChat login and switching back to the device account. Accounts given to
 * ShareSDK.setAccount are what the platform reports as the user. With none set, the bind fails and
 * the server user keeps no qq. Bound ids reach the server as RequestTool.md5 of the id followed by
 * _jscs. A fresh login screen must then offer to return to the device uid.
 */
package com.seltetix.io

import android.content.pm.PackageInfo
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.sharesdk.framework.ShareSDK
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.RequestTool
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThirdPartyTest {
    @Test
    fun bindsQQOnTheMeTabLogsInWithWeChatAndSwitchesBack() {
        // Installs the QQ package, so the Me tab offers the bind button.
        shadowOf(AppHarness.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val main = mainScreen()
        val device = JSCS_DateManager.instance.uid
        main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(2)
        waitFor("QQ bind offered") { main.findViewById<View>(R.id.bind_qq)?.visibility == View.VISIBLE }
        main.findViewById<TextView>(R.id.bind_qq).performClick()
        // Any request ends this wait; no QQ account is set yet, so the platform reports an error
        // and qq must stay null.
        waitFor("no client, no bind") { server.requests.isNotEmpty() }
        assertEquals(null, serverUser().qq)
        ShareSDK.setAccount("QQ", hashMapOf("userID" to "qq-user-1"))
        main.findViewById<TextView>(R.id.bind_qq).performClick()
        waitFor("qq bound") { serverUser().qq == RequestTool.md5("qq-user-1_jscs") }

        ShareSDK.setAccount("Wechat", hashMapOf("unionid" to "wx-union-1"))
        val login = Robolectric.buildActivity(JSloginAcivity::class.java).setup().get()
        login.findViewById<FrameLayout>(R.id.wxlogin).performClick()
        waitFor("wechat login") { login.isFinishing }
        val wx = server.users.first { it.weixin == RequestTool.md5("wx-union-1_jscs") }
        assertEquals(wx.uid, JSCS_DateManager.instance.uid)

        val back = Robolectric.buildActivity(JSloginAcivity::class.java).setup().get()
        waitFor("switch back offered") { back.findViewById<TextView>(R.id.resetaccount_button).visibility == View.VISIBLE }
        back.findViewById<TextView>(R.id.resetaccount_button).performClick()
        // The uid is checked right after the click with no wait, so switching back must happen
        // within the click.
        assertEquals(device, JSCS_DateManager.instance.uid)
    }
}
