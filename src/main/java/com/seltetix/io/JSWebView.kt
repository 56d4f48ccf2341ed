/*
 * Shows a web page in a fragment. The URL and title come from fields set by newInstance, then from
 * fragment arguments, then from the host activity's intent extras, and each source is tried only
 * while the URL is still empty. initData configures the WebView and passes page events to a
 * JSWebManager, which is used as its WebViewClient. While the page loads, background threads
 * advance a progress bar. Most manager callbacks close the host activity, and when setStartAli was
 * called before a resume, onResume refreshes the user from the server under a spinner, stores it
 * and closes the activity.
 */
package com.seltetix.io

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.Toast
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.base.BaseFragment
import com.kaopiz.kprogresshud.KProgressHUD
import org.json.JSONObject

class JSWebView : BaseFragment() {
    /**
     * When this is already set, initData skips both the argument and intent lookups, which is how
     * newInstance(url, title) and the notice retry reach the WebView setup.
     */
    private var url: String? = null
    /**
     * This and refreshInfo become true only when the intent has a "resumeRefresh" or "refresh"
     * extra, and the extra's value is ignored.
     */
    private var resumeRefresh = false
    private var refreshInfo = false
    private var titleStr: String? = null
    private var isOnPay = false
    /**
     * Set through setStartAli before the fragment resumes; onResume consumes it once, clearing it
     * and isOnPay, so the user refresh runs on a single resume only.
     */
    private var isStartAli = false
    private var firstResume = false
    /**
     * True when the intent has a "bind" extra, and handed to the JSWebManager in initData.
     */
    private var isBindEmail = false
    fun setOnPay(onPay: Boolean) {
        isOnPay = onPay
    }

    fun setStartAli(startAli: Boolean) {
        isStartAli = startAli
    }

    /**
     * Spinner built in initData and shown by onResume while the order status is rechecked; the
     * user can cancel it.
     */
    lateinit var progress: KProgressHUD


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindFragment(view)
        // Hidden by default; initData shows the arrow again when the intent has a "showArrow"
        // extra, as JsWebViewAct.start sets.
        hideArrowLeft()
        initData()
    }
    /**
     * Resolves the URL and title, then builds the page. It may return early and be re-run by the
     * notice retry, so the setup after that check runs only once the URL carries "uid".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        if (TextUtils.isEmpty(url)){
            if (arguments != null) {
                url = arguments!!.getString("url")
                titleStr = arguments!!.getString("title")
            }
        }
        if (TextUtils.isEmpty(url)){
            // Reached when the fragment has no URL from its fields or arguments, as with
            // JsWebViewAct; for example, start(ctx, "Help", u) gives url u, title "Help" and a
            // visible back arrow.
            if (activity!!.intent != null) {
                val intent = activity!!.intent
                url = intent.getStringExtra("url")
                refreshInfo = intent.hasExtra("refresh")
                resumeRefresh = intent.hasExtra("resumeRefresh")
                titleStr = intent.getStringExtra("title")
                isBindEmail = intent.hasExtra("bind")
                if (intent.hasExtra("showArrow")) {
                    showArrowLeft()
                }
            }
        }
        //公告地址不带uid时，稍后重新获取地址再加载
        if (url!!.contains("/index/notices")) {
            if (!url!!.contains("uid")) {
                val handler = Handler()
                // Re-enters initData after 1000 ms with a fresh URL, and repeats every second
                // until the URL contains "uid" or the view is gone. Nothing below runs until then.
                handler.postDelayed({
                    // Ends the retry chain once the fragment's view has been destroyed, so
                    // initData is not re-entered without a view.
                    if (view == null) return@postDelayed
                    url = AppRequest.getInstance().getNoticeWebUrl()
                    initData()
                }, 1000)
                return
            }
        }
        setNavigationClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity!!.finish()
            }
        })
        if (TextUtils.isEmpty(titleStr)) {
            setTitle("")
        } else {
            setTitle(titleStr!!)
        }
        // Only configured here; onResume shows and dismisses it.
        progress = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(true)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
        val webView = requireView().findViewById<WebView>(R.id.mWebView)
        val settings = webView.settings
        //设置支持javaScript脚本
        settings.javaScriptEnabled = true
        //设置WebView调用JS方式打开新窗口
        settings.javaScriptCanOpenWindowsAutomatically = true
        //使用宽视图窗口
        settings.setUseWideViewPort(true)
        //启用DOM存储
        settings.domStorageEnabled = true
        //设置是否支持缩放。
        settings.setSupportZoom(false)
        //布局算法
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        //设置混合模式，按兼容模式处理http和https混合内容
        val currentapiVersion = Build.VERSION.SDK_INT
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        // The manager receives this fragment, and its title and bind flag are set before loadUrl
        // so they are in place when page callbacks arrive.
        val manager = JSWebManager(context!!, this)
        if (!TextUtils.isEmpty(titleStr)) {
            manager.webtitle = titleStr!!
        }
        manager.isBindEmail = isBindEmail
        manager.setWebListener(object : JSWebManager.WebCallback {
            override fun payAction() {
                if (activity != null) {
                    activity!!.finish()
                }
            }

            override fun toBuyPage() {
                if (activity != null) {
                    activity!!.finish()
                }
            }

            // Tops the bar up by at most 31 steps, one every 5 ms, on a worker thread, and hides
            // it after 400 ms; each step stops if the view or bar is gone.
            override fun onFinishLoading() {
                object : Thread() {
                    override fun run() {
                        for (i in 0..30) {
                            try {
                                Thread.sleep(5)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                            if (view?.findViewById<View>(R.id.progressBar) == null) {
                                return
                            }
                            view?.findViewById<ProgressBar>(R.id.progressBar)
                                ?.incrementProgressBy(1)
                        }
                    }
                }.start()
                val handler = Handler()
                handler.postDelayed({
                    if (view?.findViewById<View>(R.id.progressBar) != null) {
                        view!!.findViewById<ProgressBar>(R.id.progressBar)
                            .visibility = View.INVISIBLE
                    }
                }, 400)
            }

            // Reports a successful email binding, then closes the host activity.
            override fun backAction() {
                Toast.makeText(context, "邮箱绑定成功", Toast.LENGTH_SHORT).show()
                if (activity != null) {
                    activity!!.finish()
                }
            }

            // Reports a changed password and asks the user to log in again, then closes the
            // activity.
            override fun logoutAction() {
                Toast.makeText(context, "密码修改成功，请重新登陆", Toast.LENGTH_SHORT).show()
                if (activity != null) {
                    activity!!.finish()
                }
            }

        })
        requireView().findViewById<WebView>(R.id.mWebView).webViewClient = manager
        requireView().findViewById<WebView>(R.id.mWebView).loadUrl(url)
        // Starts the bar animation right after the load is requested; onFinishLoading later
        // completes and hides it.
        startLoading()
    }

    /**
     * Makes the bar visible, then advances it by up to 71 steps, one every 10 ms (about 0.7 s), on
     * a background thread, returning early once the view is gone.
     */
    fun startLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
            View.VISIBLE
        object : Thread() {
            override fun run() {
                for (i in 0..70) {
                    try {
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    val progressBar = view?.findViewById<ProgressBar>(R.id.progressBar) ?: return
                    progressBar.incrementProgressBy(1)
                }
            }
        }.start()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (isStartAli) {
            isStartAli = false
            isOnPay = false
            progress.setLabel("正在检查订单状态，请稍等")
            JSCS_DateManager.getInstance().refreshUser()
            progress.show()
            JSCS_DateManager.getInstance().checkPromoCount()
            AppRequest.getInstance()
                .refreshUserByid(JSCS_DateManager.getInstance().uid!!, 0, object : MyInterface {
                    override fun resultDatas(data: JSONObject) {
                        // Only a response with code 200 acts; other codes and onFaile leave the
                        // spinner showing until the user cancels it.
                        if (data.has("code") && data.getInt("code") == 200) {
                            try {
                                // Stores the user object, notifies any userChange listener with
                                // it, then saves its string form to preferences; a
                                // KotlinNullPointerException here returns before the toast and
                                // finish.
                                JSCS_DateManager.getInstance()
                                    .localUser = data.getJSONObject("data")
                                val userChange = JSCS_DateManager.getInstance().userChange
                                if (userChange != null) {
                                    userChange!!.userChange(
                                        JSCS_DateManager.getInstance().localUser!!
                                    )
                                }
                                JSCS_DateManager.getInstance().preferences.userinfo = (
                                    JSCS_DateManager.getInstance().localUser.toString()
                                )
                                progress.dismiss()
                            } catch (e: KotlinNullPointerException) {
                                return
                            }
                            try {
                                Toast.makeText(context, "操作已完成", Toast.LENGTH_SHORT).show()
                            } catch (e: Exception) {
                            }
                            // Closes the host activity once the check is done, and returns quietly
                            // if the fragment is already detached.
                            try {
                                activity!!.finish()
                            } catch (e: NullPointerException) {
                                return
                            }
                        }
                    }

                    override fun onFaile(data: JSONObject?) {}
                })
        }
        firstResume = true
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayout(): Int {
        return R.layout.layout_webview
    }

    companion object {
        /**
         * Used by JsWebViewAct; the fragment then reads url and title from the activity's intent.
         */
        fun newInstance(): JSWebView {

            return JSWebView()
        }

        /**
         * Sets the fields directly, so initData uses them and skips the argument and intent
         * lookups.
         */
        fun newInstance(url: String, title: String): JSWebView {
            val fragment = JSWebView()
            fragment.url = url
            fragment.titleStr = title
            return fragment
        }
    }

}
