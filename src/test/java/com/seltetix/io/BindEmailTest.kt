/*
 * Checks that both bind screens, BindEmailActivity and JSloginAcivity opened with bind=1, attach
 * an email and password to the logged-in user on the server through the emailed code. The old
 * screen must also refuse a code shorter than six digits with a toast before any bind.
 */
package com.seltetix.io

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.seltetix.io.AppHarness.mainScreen
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.serverUser
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.BindEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BindEmailTest {
    /**
     * Fills in the email, asks for a code, types the code the server mailed to that address, sets
     * the password and submits. It then checks the server's record of the user.
     */
    private fun bind(activity: android.app.Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.email_text).setText(email)
        activity.findViewById<TextView>(R.id.yzm_button).performClick()
        waitFor("code sent") { server.mail[email] != null }
        // last() takes the newest code mailed to this address.
        activity.findViewById<EditText>(R.id.yzm_text).setText(server.mail[email]!!.last())
        activity.findViewById<EditText>(R.id.password_text).setText(password)
        activity.findViewById<TextView>(R.id.login_button).performClick()
        // Waits on the server's record, not the screen, so the bind must actually reach the
        // backend.
        waitFor("bound") { serverUser().email == email }
        assertEquals(password, serverUser().password)
    }

    @Test
    fun bothBindScreensBindEmailAndPasswordToTheCurrentUser() {
        mainScreen()
        bind(Robolectric.buildActivity(BindEmailActivity::class.java).setup().get(), "m@mail.example.info", "bindpass")
        // The "bind" extra set to "1" opens the old login screen for binding, not for login.
        val old = Robolectric.buildActivity(JSloginAcivity::class.java, Intent().putExtra("bind", "1")).setup().get()
        // A two-digit code must be refused at once with the six-digit-code toast.
        old.findViewById<EditText>(R.id.yzm_text).setText("12")
        old.findViewById<EditText>(R.id.email_text).setText("o@p.com")
        old.findViewById<TextView>(R.id.login_button).performClick()
        assertEquals("请输入6位验证码", ShadowToast.getTextOfLatestToast())
        bind(old, "o@p.com", "otherpass")
    }
}
