/*
 * Checks the find-password screen against the harness server. A user with an email and an old
 * password is seeded, and a code is requested by clicking the code button. The code is then read
 * back from the server's mail list for that address. A wrong code must leave the password
 * unchanged, and the real code must set the new password and finish the screen.
 */
package com.seltetix.io

import android.widget.EditText
import android.widget.TextView
import com.seltetix.backend.BackendServer
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.FindPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordResetTest {
    @Test
    fun aCodeSentToTheEmailSetsTheNewPasswordAndAWrongCodeIsRefused() {
        val user = BackendServer.User("20003", null).apply { email = "r@s.com"; password = "oldpass" }
        server.users.add(user)
        val activity = Robolectric.buildActivity(FindPasswordActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email_text).setText("r@s.com")
        activity.findViewById<TextView>(R.id.yzm_button).performClick()
        waitFor("code sent") { ShadowToast.showedToast("验证码已发送") }
        val code = server.mail["r@s.com"]!!.last()
        activity.findViewById<EditText>(R.id.password_text).setText("newpass")
        // Picks a wrong code that cannot equal the real one: if the sent code is 000000 it types
        // 111111, otherwise it types 000000.
        activity.findViewById<EditText>(R.id.yzm_text).setText(if (code == "000000") "111111" else "000000")
        activity.findViewById<TextView>(R.id.login_button).performClick()
        waitFor("refused") { ShadowToast.showedToast("验证码错误") }
        assertEquals("oldpass", user.password)
        activity.findViewById<EditText>(R.id.yzm_text).setText(code)
        activity.findViewById<TextView>(R.id.login_button).performClick()
        waitFor("reset") { activity.isFinishing }
        assertEquals("newpass", user.password)
    }
}
