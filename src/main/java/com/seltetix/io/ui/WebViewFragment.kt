/*
 * Shows a web page inside a fragment, with a progress bar driven by timers rather than by page
 * progress, and runs an order check when the user comes back from an outside payment. initData
 * takes the URL and title from the fragment arguments or else from the host activity's intent,
 * sets up the loading HUD and WebView, and attaches a JSWebManager whose callbacks finish the host
 * activity. startLoading moves the bar 71 steps on a background thread, and onFinishLoading adds
 * 31 more before hiding the bar. onResume needs isStartAli set from outside, since nothing here
 * sets it true, and needs progress already created by initData.
 */
package com.seltetix.io.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.seltetix.io.JSWebManager
import com.seltetix.io.R
import com.seltetix.io.base.BaseFragment
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.MyInterface
import com.kaopiz.kprogresshud.KProgressHUD
import kotlin.KotlinNullPointerException
import org.json.JSONObject

class WebViewFragment : BaseFragment() {
    /**
     * Read and cleared in onResume: when true, the next resume re-fetches the user once to check
     * an order.
     */
    var isStartAli = false
    /**
     * An empty value means not yet resolved, and initData checks for it twice. Arguments win over
     * the intent, and the notice retry replaces the value.
     */
    private var url: String = ""
    private var titleStr: String? = null
    lateinit var progress: KProgressHUD
    private var animation: Animation? = null
    /**
     * True when the intent carries a "bind" extra, whatever its value. It is only handed on to
     * JSWebManager.
     */
    private var isBindEmail = false

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        bindFragment(view)
        // The arrow is hidden before initData so that a "showArrow" extra in the intent can show
        // it again.
        hideArrowLeft()
        initData()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        if (TextUtils.isEmpty(url)) {
            val fragmentBundle = arguments
            if (fragmentBundle != null) {
                // A bundle with no "url" string throws here instead of falling through to the
                // intent.
                url = fragmentBundle.getString("url")!!
                titleStr = fragmentBundle.getString("title")
            }
        }
        if (TextUtils.isEmpty(url)) {
            val activity = requireActivity()
            if (activity.intent != null) {
                val intent: Intent = activity.intent
                url = intent.getStringExtra("url")!!
                titleStr = intent.getStringExtra("title")
                // Only the presence of the extra counts. Its value is ignored.
                isBindEmail = intent.hasExtra("bind")
                if (intent.hasExtra("showArrow")) {
                    showArrowLeft()
                }
            }
        }
        // A notice page URL without "uid" is not loaded. After one second it is swapped for the
        // URL from getNoticeWebUrl() and setup restarts, repeating each second while that URL
        // still lacks "uid" and the view stands. Returning here keeps the web view from being
        // configured twice.
        if (url.contains("/index/notices") && !url.contains("uid")) {
            Handler().postDelayed({
                // Once the fragment's view is gone, the retry chain stops here.
                if (view == null) return@postDelayed
                url = AppRequest.getInstance().getNoticeWebUrl()
                initData()
            }, 1000)
            return
        }

        setNavigationClickListener {
            val activity: Activity = requireActivity()
            activity.finish()
        }
        // A null or empty title gives a blank title instead of a leftover one.
        if (TextUtils.isEmpty(titleStr)) {
            setTitle("")
        } else {
            setTitle(titleStr!!)
        }

        // One full turn around the view's centre every 1000 ms, at constant speed, repeating until
        // the HUD goes away.
        animation = RotateAnimation(
            0f, +360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation!!.setInterpolator(LinearInterpolator())
        animation!!.duration = 1000
        animation!!.repeatCount = Animation.INFINITE

        val context = requireContext()
        val imageView = ImageView(context)
        imageView.setImageResource(R.drawable.ic_loading)
        imageView.setAnimation(animation)
        imageView.startAnimation(animation)

        //转菊花
        progress = KProgressHUD.create(context).also {
            it.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_F1F1FF))
            it.setCustomView(imageView)
            // A cancellable HUD can be dismissed by the user while the order check in onResume is
            // still running.
            it.setCancellable(true)
        }

        // All settings are applied before loadUrl below, so they take effect for the first page.
        requireView().findViewById<WebView>(R.id.mWebView).let {
            val webSettings = it.settings
            webSettings.javaScriptEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            webSettings.useWideViewPort = true
            webSettings.domStorageEnabled = true// 开启 DOM storage API 功能
            webSettings.setSupportZoom(false)
            webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            if (Build.VERSION.SDK_INT >= 21) {
                // mixedContentMode exists only from API 21. This setting keeps an HTTPS page from
                // loading HTTP resources.
                webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }

        }

        // The client gets this fragment plus the title and bind flag before it is attached, so the
        // first page's events see those values.
        val webViewClient = JSWebManager(requireContext(), this)
        if (!TextUtils.isEmpty(titleStr)) {
            webViewClient.webtitle = titleStr!!
        }
        webViewClient.isBindEmail = isBindEmail
        webViewClient.setWebListener(object : JSWebManager.WebCallback {
            override fun onFinishLoading() {
                object : Thread() {
                    override fun run() {
                        // 0..30 is 31 steps of 5 ms, about 155 ms. The loop stops early if the bar
                        // is no longer in the view.
                        for (i in 0..30) {
                            try {
                                sleep(5)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            if (view?.findViewById<ProgressBar>(R.id.progressBar) == null) {
                                break
                            }
                            view?.findViewById<ProgressBar>(R.id.progressBar)
                                ?.incrementProgressBy(1)
                        }
                    }
                }.start()
                val handler = Handler()
                // At 400 ms the bar is hidden, after the 31 increments would normally have ended.
                // INVISIBLE keeps its layout space.
                handler.postDelayed(Runnable {
                    if (view?.findViewById<ProgressBar>(R.id.progressBar) != null) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                            View.INVISIBLE
                    }
                }, 400)
            }

            // Shows an email-bound toast, then closes the host activity. The activity check skips
            // finish when the fragment is detached.
            override fun backAction() {
                showToast("邮箱绑定成功")
                if (activity != null) {
                    requireActivity().finish()
                }
            }

            // Shows a password-changed notice asking to log in again, then closes the host
            // activity.
            override fun logoutAction() {
                showToast("密码修改成功，请重新登陆")
                if (activity != null) {
                    requireActivity().finish()
                }
            }

            // A payment event only closes the host activity, and no order check runs here.
            override fun payAction() {
                if (activity != null) {
                    requireActivity().finish()
                }
            }

            override fun toBuyPage() {
                if (activity != null) {
                    requireActivity().finish()
                }
            }
        })
        // The client is attached before loadUrl so that the first page load reports to it. The
        // fake progress starts at the same time.
        requireView().findViewById<WebView>(R.id.mWebView).webViewClient = webViewClient
        requireView().findViewById<WebView>(R.id.mWebView).loadUrl(this.url)
        startLoading()
    }

    fun startLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // 加载进度条
        object : Thread() {
            override fun run() {
                // 0..70 is 71 steps of 10 ms, about 710 ms. With the 31 from onFinishLoading, that
                // is 102 increments in total.
                for (i in 0..70) {
                    try {
                        sleep(10)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                    // Each step that throws, for example when requireView fails after the view is
                    // gone, is skipped and the loop goes on.
                    try {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)
                            .incrementProgressBy(1)
                    } catch (e: Exception) {
                    }
                }
            }
        }.start()
    }

    fun setOnPay(isVip: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayout(): Int {
        return R.layout.fragment_webview
    }

    override fun onResume() {
        super.onResume()
        if (isStartAli) {
            // The flag is cleared first, so one return from payment triggers exactly one check.
            isStartAli = false
            progress.setLabel("正在检查订单状态，请稍等", ContextCompat.getColor(requireContext(), R.color.color_14162E))
            JSCS_DateManager.getInstance().refreshUser()
            progress.show()
            AppRequest.getInstance().refreshUserByid(
                JSCS_DateManager.getInstance().uid!!,
                0,
                object : MyInterface {
                    // On failure only the HUD closes, and the page stays open.
                    override fun onFailure(response: JSONObject?) {
                        progress.dismiss()
                    }

                    override fun resultData(data: JSONObject) {
                        progress.dismiss()
                        // Only code 200 acts. A missing code or any other code just closes the
                        // HUD.
                        if (data.has("code")) {
                            val code: Int = data.getInt("code")
                            if (code == 200) {
                                try {
                                    // The "data" object becomes the local user, the change
                                    // listener is told, and its JSON string is stored in
                                    // preferences. A null hit by !! ends the handler before the
                                    // toast and finish.
                                    JSCS_DateManager.getInstance().localUser = (
                                        data.getJSONObject(
                                            "data"
                                        )
                                    )
                                    val userChange =
                                        JSCS_DateManager.getInstance().userChange
                                    userChange?.userChange(JSCS_DateManager.getInstance().localUser!!)
                                    JSCS_DateManager.getInstance().preferences.userinfo = (
                                        JSCS_DateManager.getInstance().localUser.toString()
                                    )
                                } catch (e: KotlinNullPointerException) {

                                    return
                                }

                                // Each UI call is wrapped so that a fragment detached while the
                                // request ran does not crash the callback.
                                try {
                                    showToast("操作已完成")
                                } catch (e: java.lang.Exception) {
                                }

                                try {
                                    requireActivity().finish()
                                } catch (e: IllegalStateException) {
                                }
                            }
                        }
                    }


                })
        }
    }


    companion object {
        /**
         * No arguments are set, so this instance takes its URL and title from the host activity's
         * intent.
         */
        fun newInstance(): WebViewFragment {
            return WebViewFragment()
        }
    }
}
