/*
 * Walks the Home screen of a fresh user. It snoozes the update prompt and checks the expired
 * status and the notice banner. Then it credits package 41020 on the server and checks the premium
 * labels. After a recreate it shares once and expects exactly one shareDone request.
 */
package com.seltetix.io

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Test
    fun showsAccountStatusNoticeAndAnUpdateThatCanBeSnoozed() {
        val main = mainScreen()
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // The update prompt is the AlertDialog whose neutral button is the snooze button.
        fun update() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
            .firstOrNull { it.getButton(AlertDialog.BUTTON_NEUTRAL)?.text == "以后再说" }
        waitFor("update prompt") { update() != null }
        update()!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // Any positive value stored under this key counts as snoozed.
        waitFor("snoozed") { MMKV.defaultMMKV().decodeLong("4.2.0_jsversion") > 0 }

        // Before any credit, the user is shown as expired.
        waitFor("expired account") { text(R.id.account_type_title) == "会员已过期" }
        waitFor("notice banner") { main.findViewById<View>(R.id.noticeCell).visibility == View.VISIBLE }
        assertEquals("服务维护通知", text(R.id.noticeLable))
        main.findViewById<View>(R.id.noticeCell).performClick()
        // Tapping the banner must open the notice in a dialog.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)

        server.credit(serverUser(), "41020")
        JSCS_DateManager.instance.refreshUser()
        waitFor("premium") { text(R.id.account_type_title) == "高级会员" }
        // The remaining-time label is checked only by its prefix, and its full text is shown if
        // the check fails.
        assertTrue(text(R.id.accountendlable), text(R.id.accountendlable).startsWith("剩余时间"))
        assertEquals("特权4", text(R.id.statu_4))
        assertEquals("线路1", text(R.id.currentSpeedLable))
        assertEquals("智能模式", text(R.id.currentmodelLable))

        // recreate() rebuilds the activity as a rotation would, and the new instance must bring
        // back the share icon.
        AppHarness.mainController.recreate()
        val again = AppHarness.mainController.get()
        waitFor("share icon") { again.findViewById<View>(R.id.shareimage).visibility == View.VISIBLE }
        again.findViewById<View>(R.id.shareimage).performClick()
        // Exactly one visible HomeFragment is expected, and its share popup must exist once the
        // icon is clicked.
        val popup = again.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single { it.isVisible }.sharePop!!
        popup.contentView.findViewById<View>(R.id.mTvSina).performClick()
        // Sharing must both close the popup and hide the icon.
        waitFor("shared") { !popup.isShowing && again.findViewById<View>(R.id.shareimage).visibility == View.GONE }
        // Exactly one report for the single share.
        assertEquals(1, server.requests.count { it.endsWith("/user/shareDone") })
    }
}
