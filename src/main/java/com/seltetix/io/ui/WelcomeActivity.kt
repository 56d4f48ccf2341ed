/*
 * Splash screen that waits 800 ms and then opens the agreement screen or the main screen,
 * depending on whether a privacy value is stored in MMKV, and closes itself. A second launch that
 * is not the task root closes at once.
 */
package com.seltetix.io.ui

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.utils.JSCS_DateManager
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV

class WelcomeActivity : BaseActivity() {
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 不是任务栈根部时直接关闭，避免重复启动
        if (!this.isTaskRoot) {
            finish()
            return
        }
        setContentView(R.layout.activity_welcome)
        // Ticks every 100 ms do nothing, and only onFinish at 800 ms matters. The timer is kept so
        // that onDestroy can cancel it.
        timer = object : CountDownTimer(800, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                val mmkv = MMKV.defaultMMKV()!!
                // A missing or empty "privacy_4.0.0" value sends the user to AgreementActivity.
                // Crash reporting starts only on the path where that value is set.
                if (TextUtils.isEmpty(mmkv.decodeString("privacy_4.0.0", ""))) {
                    startActivity(Intent(this@WelcomeActivity, AgreementActivity::class.java))
                } else {
                    JSCS_DateManager.getInstance().uin
                    CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false)
                    startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                }
                finish()
                // Called right after finish so that the custom enter and exit animations replace
                // the default transition.
                overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
            }
        }.start()
    }


    // Leaving the splash before the 800 ms opens nothing.
    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    override fun needAnimation(): Boolean {
        return false
    }
}
