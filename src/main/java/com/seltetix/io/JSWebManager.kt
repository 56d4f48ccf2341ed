/*
 * Routes special redirect URLs in a WebView to a WebCallback and launches external payment apps
 * for matching URLs. Any other URL is reloaded in the same view with a fixed Referer header.
 * Callback calls are skipped until setWebListener is called. The host fragment must be a JSWebView
 * or a WebViewFragment, because payment steps cast to one of them.
 */
package com.seltetix.io

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat

import com.seltetix.io.ui.WebViewActivity
import com.seltetix.io.base.BaseFragment
import com.seltetix.io.ui.WebViewFragment
import com.seltetix.io.utils.MessageEvent
import com.seltetix.io.utils.ToastUtil

import java.net.URLDecoder
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class JSWebManager (
        private val context : Context ,
        private val webViewFragment : BaseFragment
): WebViewClient() {

    private var webcb: WebCallback? = null
    private val catchHeader = "http://jscs.redirect/"
    var webtitle = "极速穿梭"
    var isBindEmail = false

    interface WebCallback {
        fun payAction()
        fun backAction()
        fun logoutAction()
        fun onFinishLoading() //结束加载
        fun toBuyPage()
    }

    fun setWebListener(listen: WebCallback) {
        webcb = listen
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, e: SslError?) {
        handler?.cancel()
    }

    /**
     * After each load, injected script hides the element with id openInAppBtn, and then the
     * callback hears that loading finished.
     */
    override fun onPageFinished(view: WebView, s: String?) {
        view.loadUrl("javascript:(" +
                "function() {" +
                "document.getElementById(\"openInAppBtn\").style.display='none';" +
                "})()")
        super.onPageFinished(view, s)
        webcb?.onFinishLoading()
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        // A null request becomes the string "null", which matches no check and is loaded as is.
        val s = request?.url.toString() //url
        println("$s==============")
        if (s.contains("#newcomponent")) {
            WebViewActivity.start(context, webtitle, s)
            return true
        }
        if (s.contains("jscs://redirect")) {
            return true
        } else if (s.indexOf(catchHeader) != -1) {
            val ns = s.substring(catchHeader.length, s.length)
            view.stopLoading()
            // Actions match only at the start of the remainder, so "login?x" matches but "x/login"
            // does not. Unmatched remainders fall through to the checks below.
            if (ns.indexOf("login") == 0) {
                if (isBindEmail) {
                    webcb?.backAction()
                } else {
                    webcb?.logoutAction()
                }
                return true
            } else if (ns.indexOf("home") == 0) {
                webcb?.payAction()
                return true
            } else if (ns.indexOf("buy") == 0) {
                EventBus.getDefault().post(EventGotoVipCenter())
                webcb?.toBuyPage()
                return true
            } else if (ns.indexOf("error") == 0) {
                try {
                    // Strips "error?data=" and URL-decodes the rest as JSON. A bad payload is
                    // ignored, and payAction still runs.
                    val ret = URLDecoder.decode(ns.replace("error?data=", ""), "utf-8")
                    val jo = JSONObject(ret)
                    if (jo.has("msg")) {
                        val msg = jo.getString("msg")
                        ToastUtil.show(msg)
                    }
                } catch ( e : Exception){}
                webcb?.payAction()
                return true
            }
        }

        if (s.contains("platformapi/startApp") || s.contains("platformapi/startapp") || s.contains("weixin://wap/pay")) {
            startAlipayAc(s)
            return true
        }
        // Above API 23, this also catches URLs containing "platformapi" and "startApp" separately.
        if (Build.VERSION.SDK_INT > 23 && s.contains("platformapi") && s.contains("startApp")) {
            startAlipayAc(s)
            return true
        }
        // A purchase submit stops the service, posts MessageEvent(999) and shows an order progress
        // label, and the URL still loads below.
        if (s.contains("/buySubmit?")) {
            EventBus.getDefault().post(EventStopService())  // 立马断开连接
            EventBus.getDefault().post(MessageEvent(999))

            //点击了支付按钮，显示生成订单提示
            val progress = if (webViewFragment is JSWebView) webViewFragment.progress else (webViewFragment as WebViewFragment).progress
            if (webViewFragment is JSWebView) webViewFragment.setOnPay(true) else (webViewFragment as WebViewFragment).setOnPay(true)
            progress.setLabel("正在生成订单，请稍等", ContextCompat.getColor(context, R.color.color_14162E))
            progress.show()
        }
        // Returning true after the manual load stops the WebView from loading the URL again
        // itself.
        val map = HashMap<String, String>()
        map["Referer"] = "http://www.shopfront.example"
        view.loadUrl(s, map)
        return true
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        if (request?.url.toString().indexOf("alipays") != -1) {
            return
        }
        super.onReceivedError(view, request, e)
    }

    /**
     * Flags the fragment as having started an external app, then opens the URL as a browsable
     * intent with component and selector cleared. A parse or launch failure shows a toast instead.
     */
    fun startAlipayAc(url: String) {
        try {
            if (webViewFragment is JSWebView) webViewFragment.setStartAli(true) else (webViewFragment as WebViewFragment).isStartAli = true
            val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            context.startActivity(intent)
        } catch (e: Exception) {
            ToastUtil.show("无法唤起支付")
        }
    }
}
