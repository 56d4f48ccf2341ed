/*
 * Hosts a JSWebView fragment, which reads its URL, title and flags from this activity's intent.
 * When the URL contains "/buy/index" and the local user is missing or has a viptype other than 2,
 * the activity also shows a one-button notice whose text is the "vip_tips" config entry.
 */
package com.seltetix.io

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.base.BaseActivity

class JsWebViewAct : BaseActivity() {
    private lateinit var mJsWebView: JSWebView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.js_webview_activity)
        bindActivity(this)
        mJsWebView = JSWebView.newInstance()
        switchFragment(mJsWebView, false)
        if (intent != null){
            if (intent.hasExtra("url")){
                val url = intent.getStringExtra("url")!!
                if (url.contains("/buy/index")){
                    val user = JSCS_DateManager.getInstance().localUser
                    if (user == null || user!!.getInt("viptype") != 2){
                        val builder = AlertDialog.Builder(this)
                        builder.setMessage(JSCS_DateManager.getInstance().localConfog.getString("vip_tips"))
                        builder.setTitle(null)
                        // A null listener means the button only dismisses the dialog.
                        builder.setPositiveButton("知道了", null)
                        builder.create().show()
                    }
                }
            }
        }
    }


    companion object {

        /**
         * Puts the title, url and showArrow extras that JSWebView.initData reads; the presence of
         * showArrow alone shows the back arrow.
         */
        fun start(context: Context, title: String, url: String) {
            val intent = Intent(context, JsWebViewAct::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            intent.putExtra("showArrow", true)
            context.startActivity(intent)
        }
    }
}
