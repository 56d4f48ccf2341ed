/*
 * Exercises several small UI helpers on the About Us screen. These are the chat popup built from a
 * contact list, sharing to WeChat through ShareUtils with a bottom sheet open,
 * IconListPreference's selection and summary, and ToastUtil's error toast and plain toast.
 */
package com.seltetix.io

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltetix.io.AppHarness.app
import com.seltetix.io.preference.IconListPreference
import com.seltetix.io.share.ShareObject
import com.seltetix.io.share.SharePlat
import com.seltetix.io.share.ShareUtils
import com.seltetix.io.utils.ToastUtil
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SmallPartsTest {
    @Test
    fun chatPopupSharingPreferenceAndToastsWork() {
        val activity = Robolectric.buildActivity(com.seltetix.io.ui.AboutUsActivity::class.java).setup().get()
        var picked = -1
        val contacts = JSONArray().put(JSONObject().put("title", "QQ").put("content", "1"))
            .put(JSONObject().put("title", "微信").put("content", "w")).put(JSONObject().put("title", "邮箱").put("content", "a@b.com.cn"))
        val chat = ChatPopWindow.Builder(activity).setOnWhichClickListener(object : OnWhichClickListener {
            override fun onClick(v: View, which: Int) { picked = which }
        }).create(contacts)
        assertEquals("邮箱：a@b.com", chat.contentView.findViewById<TextView>(R.id.mTvEmail).text)
        chat.contentView.findViewById<TextView>(R.id.mTvCopyEmail).performClick()
        assertEquals(2, picked)

        val sheet = BottomSheetDialog(activity).apply { show() }
        // The toast and the dismissed sheet are asserted right after the call with no wait, so the
        // share must complete within the call.
        ShareUtils.shareToPlatForm(activity, SharePlat.WECHAT, ShareObject("", "t", "c", "", "http://web.example/s", null), sheet)
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast())
        assertEquals(false, sheet.isShowing)

        // Value b is at index 1 of entryValues, so selectedEntry is 1, and the summary is the
        // entry at that index, B.
        val pref = IconListPreference(activity).apply { entryValues = arrayOf("a", "b"); entries = arrayOf("A", "B"); value = "b" }
        assertEquals(1, pref.selectedEntry)
        assertEquals("B", IconListPreference.provideSummary(pref))

        ToastUtil.showErrorToast("错误", "详情")
        assertEquals("详情", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textViewTips).text)
        ToastUtil.show("你好")
        assertEquals("你好", ShadowToast.getTextOfLatestToast())
        // Three toasts in all: the share success, the error toast with its custom view, and the
        // plain one.
        assertEquals(3, ShadowToast.shownToastCount())
    }
}
