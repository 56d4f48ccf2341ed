/*
 * Opens the third bottom tab of the main screen and checks the account info, the bindings and the
 * rows of its list: the coupon count, the FAQ page, the mTvCopyWechat popup and the mTvWechatView
 * dialog option.
 */
package com.seltetix.io

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.utils.JSCS_DateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    @Test
    fun showsTheAccountBindingsCouponsAndItsPages() {
        val main = mainScreen()
        // Waits for the coupon count first, so row 0's title already includes it.
        waitFor("coupons") { JSCS_DateManager.instance.promoCount == 1 }
        // Tab index 2 holds the account info.
        main.findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(2)
        waitFor("me tab") { main.findViewById<TextView>(R.id.accountInfoLable)?.text?.contains(JSCS_DateManager.instance.uid!!) == true }
        waitFor("bind status") { main.findViewById<View>(R.id.bind_email).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.bind_wx).visibility)
        val rows = main.findViewById<RecyclerView>(R.id.section_mine_list).adapter!!
        @Suppress("UNCHECKED_CAST") val adapter = rows as RecyclerView.Adapter<CellView>
        // Rows come straight from the adapter, so each call returns a fresh holder bound to that
        // position, with no layout involved.
        fun row(position: Int): CellView = adapter.onCreateViewHolder(FrameLayout(main), 0).also { adapter.onBindViewHolder(it, position) }
        assertEquals("优惠券 （1）", row(0).title.text)
        row(1).mainCell.performClick()
        // Row 1 must open a page whose url extra starts with the FAQ address.
        val faq = shadowOf(main).nextStartedActivity
        assertTrue(faq.getStringExtra("url")!!.startsWith("http://web.example/free/faq?"))
        row(3).mainCell.performClick()
        // Row 3 opens a popup window, and its copy button must show the copied toast.
        val popup = shadowOf(AppHarness.app).latestPopupWindow
        popup.contentView.findViewById<TextView>(R.id.mTvCopyWechat).performClick()
        assertEquals("已复制", ShadowToast.getTextOfLatestToast())
        row(4).mainCell.performClick()
        // Row 4 opens a dialog, and the mTvWechatView option must end in a toast when the client
        // is not installed.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.mTvWechatView).performClick()
        assertEquals("没有检测到微信客户端", ShadowToast.getTextOfLatestToast())
    }
}
