/*
 * Sits on the welcome layout and lives only as long as the agreement dialog. Whatever dismisses
 * the dialog, confirmed or not, also finishes this activity, so it never stays behind
 * MainActivity.
 */
package com.seltetix.io.ui

import android.content.Intent
import android.os.Bundle
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.widget.AgreementLoginDialog
import com.tencent.mmkv.MMKV

/**
 * First run: shows the agreement; confirming stores the privacy flag and opens the main screen.
 */
class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        AgreementLoginDialog(this) {
            // AppHarness writes this same key and value before opening MainActivity, so tests
            // start past this screen.
            MMKV.defaultMMKV()!!.encode("privacy_4.0.0", "1")
            startActivity(Intent(this, MainActivity::class.java))
        }.apply { setOnDismissListener { finish() } }.show()
    }

    /**
     * This screen opens and closes without the base transition animation.
     */
    override fun needAnimation(): Boolean {
        return false
    }
}
