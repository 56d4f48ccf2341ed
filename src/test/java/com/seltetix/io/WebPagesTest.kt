/*
 * Checks the in-app web screens. JsWebViewAct must show a loading dialog, load its url into
 * mWebView, and put the title in its fragment's header. For the jscs.redirect URL it must post
 * EventGotoVipCenter and finish, and the test counts that event through its own @Subscribe method.
 * WebViewActivity and the About Us privacy link are checked for the pages they open. A pay page
 * that navigates to an alipays URL must check the order once the page is left, which shows as a
 * completion toast.
 */
package com.seltetix.io

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.AboutUsActivity
import com.seltetix.io.ui.WebViewActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
class WebPagesTest {
    /**
     * Counts EventGotoVipCenter posts received while this test object is registered on the default
     * bus.
     */
    private var toVip = 0
    @Subscribe fun onEvent(event: EventGotoVipCenter) { toVip++ }

    /**
     * A minimal WebResourceRequest for calling shouldOverrideUrlLoading by hand. Only the url
     * varies, and the request always poses as a main-frame GET with a gesture and no redirect.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun theBuyPageLoadsWithItsTipsAndHandlesRedirectCommands() {
        AppHarness.server
        val url = "http://web.example/buy/index?uid=1"
        val activity = Robolectric.buildActivity(JsWebViewAct::class.java, Intent().putExtra("title", "开通会员").putExtra("url", url)).setup().get()
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        waitFor("page") { activity.findViewById<WebView>(R.id.mWebView) != null }
        val web = activity.findViewById<WebView>(R.id.mWebView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals("开通会员", activity.supportFragmentManager.fragments[0].requireView().findViewById<TextView>(R.id.tv_title).text)
        // Registered only after the page has loaded, so toVip counts only the redirect fed in
        // below; the test unregisters once the check is done.
        EventBus.getDefault().register(this)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request("http://jscs.redirect/buy"))
        assertEquals(1, toVip)
        assertTrue(activity.isFinishing)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun theNewWebScreenAndAboutUsOpenTheirPages() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("title", "T").putExtra("url", "http://web.example/x")).setup().get()
        waitFor("page") { page.findViewById<WebView>(R.id.mWebView) != null }
        assertEquals("http://web.example/x", shadowOf(page.findViewById<WebView>(R.id.mWebView)).lastLoadedUrl)
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals("Version 4.1.1", about.findViewById<TextView>(R.id.tvVersion).text)
        about.findViewById<TextView>(R.id.tvPrivacy).performClick()
        val next = shadowOf(about).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("隐私政策", next.getStringExtra("title"))

        AppHarness.mainScreen()
        val pay = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra("title", "T").putExtra("url", "http://web.example/buy/index")).setup()
        waitFor("pay page") { pay.get().findViewById<WebView>(R.id.mWebView) != null }
        val payWeb = pay.get().findViewById<WebView>(R.id.mWebView)
        // Feeds the alipays URL as if the page had navigated to it, which starts the hand-off to
        // payment.
        shadowOf(payWeb).webViewClient.shouldOverrideUrlLoading(payWeb, request("alipays://platformapi/startapp?appId=1"))
        // The page is paused and resumed first, then paused, stopped and destroyed, and the
        // completion toast is awaited only after destroy.
        pay.pause().resume()
        pay.pause().stop().destroy()
        waitFor("order checked after the page was left") { ShadowToast.showedToast("操作已完成") }
    }
}
