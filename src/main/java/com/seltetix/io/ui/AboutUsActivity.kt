/*
 * Shows an about screen with a fixed version label and two links that open WebViewActivity on the
 * service-terms and privacy-policy pages.
 */
package com.seltetix.io.ui

import android.os.Bundle
import android.widget.TextView
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.utils.JSCS_DateManager

class AboutUsActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        bindActivity(this)
        setViewLineVisible(false)
        setTitle("关于我们")
        setTitleTextColor(R.color.color_FFFFFF)

        findViewById<TextView>(R.id.tvVersion).text = "Version 4.1.1"

        // The URL is read from localConfog on JSCS_DateManager at click time, so a changed config
        // is picked up; a null lookup falls back to the built-in address.
        findViewById<TextView>(R.id.tvService).setOnClickListener {
            WebViewActivity.start(this, "服务条款", JSCS_DateManager.getInstance().localConfog.getString("User_Policy_Url") ?: "https://policy.example/user")
        }

        findViewById<TextView>(R.id.tvPrivacy).setOnClickListener {
            WebViewActivity.start(this, "隐私政策", JSCS_DateManager.getInstance().localConfog.getString("Privacy_Policy_Url") ?: "https://policy.example/privacy")
        }
    }

}
