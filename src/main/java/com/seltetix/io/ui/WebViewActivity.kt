/*
 * Hosts a WebViewFragment for web pages. When it is opened with a "url" extra containing
 * "/buy/index", it shows a notice dialog to any user whose viptype is not 2, using the "vip_tips"
 * config entry as the message. The dialog is kept in a field so that onDestroy can dismiss it.
 */
package com.seltetix.io.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.base.StatusBarUtils
import com.seltetix.io.utils.JSCS_DateManager

class WebViewActivity : BaseActivity() {
    private lateinit var mJsWebViewFragment: WebViewFragment

    var alertdialog: AlertDialog? = null
    var alertdialogbuilder: AlertDialog.Builder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarLightMode(this)
        setContentView(R.layout.activity_webview)
        bindActivity(this)
        mJsWebViewFragment = WebViewFragment.Companion.newInstance()
        switchFragment(mJsWebViewFragment, false)

        //判断路由
        if (getIntent() != null) {
            if (getIntent().hasExtra("url")) {
                val url = getIntent().getStringExtra("url")
                // A plain substring test, so the path triggers the check wherever it appears in
                // the URL.
                if (url!!.contains("/buy/index")) {
                    var user = JSCS_DateManager.Companion.getInstance().localUser
                    var isvip = false
                    // When there is no local user, the user is treated as not a VIP and still gets
                    // the notice.
                    if (user != null && user.getInt("viptype") == 2) {
                        isvip = true
                    }
                    if (!isvip) {
                        alertdialogbuilder = AlertDialog.Builder(this)
                        alertdialogbuilder!!.setMessage(JSCS_DateManager.Companion!!.getInstance()!!.localConfog!!.getString("vip_tips"))
                        // A null listener means the button only closes the dialog.
                        alertdialogbuilder!!.setNeutralButton("知道了", null)
                        alertdialog = alertdialogbuilder!!.create()
                        alertdialog!!.show()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Dismisses a dialog that is still showing so its window is not left attached to a
        // destroyed activity.
        if (alertdialog != null) {
            alertdialog!!.dismiss()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Opens this screen with its title, its url and a showArrow flag set to true. Of these,
         * only url is read in this class.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("showArrow", true)
            context.startActivity(intent)
        }
    }
}
