/*
 * Drives the email login screens for a user placed on the server. A malformed email or a short
 * password is refused by toast before any request. A wrong password or a down host each shows an
 * error toast while the screen stays open. Correct input finishes the screen and sets the uid. The
 * old login screen must follow the same rules.
 */
package com.seltetix.io

import android.widget.EditText
import android.widget.TextView
import com.seltetix.backend.BackendServer
import com.seltetix.io.AppHarness.server
import com.seltetix.io.AppHarness.waitFor
import com.seltetix.io.ui.EmailLoginActivity
import com.seltetix.io.utils.JSCS_DateManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmailLoginTest {
    /**
     * Fills both fields and presses login. Tests read the outcome from toasts and the activity
     * state.
     */
    private fun fill(activity: android.app.Activity, email: String, password: String) {
        activity.findViewById<EditText>(R.id.email_text).setText(email)
        activity.findViewById<EditText>(R.id.password_text).setText(password)
        activity.findViewById<TextView>(R.id.login_button).performClick()
    }

    @Test
    fun badInputIsRefusedOnTheSpotAndGoodOnesLogInAsThatUser() {
        // The server knows uid 20001 with this email and password.
        server.users.add(BackendServer.User("20001", null).apply { email = "a@b.com"; password = "secret1" })
        val activity = Robolectric.buildActivity(EmailLoginActivity::class.java).setup().get()
        fill(activity, "not-an-email", "secret1")
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast())
        // Five characters is below the six-character minimum.
        fill(activity, "a@b.com", "12345")
        assertEquals("请输入6位以上的密码", ShadowToast.getTextOfLatestToast())
        fill(activity, "a@b.com", "wrong-pass")
        waitFor("server refusal") { ShadowToast.showedToast("邮箱或密码错误") }
        // A refused login keeps the screen open for another try.
        assertFalse(activity.isFinishing)
        // With only the main host down, this login must still end in the network-error toast.
        server.down.add("api-main.example")
        fill(activity, "a@b.com", "secret1")
        waitFor("host error shown") { ShadowToast.showedToast("网络错误，请重试") }
        server.down.clear()
        // The spaces around the email must be trimmed, or this login would not succeed.
        fill(activity, " a@b.com ", "secret1")
        waitFor("login") { activity.isFinishing }
        assertEquals("20001", JSCS_DateManager.instance.uid)
    }

    @Test
    fun theOldLoginScreenLogsInTheSameWay() {
        server.users.add(BackendServer.User("20002", null).apply { email = "c@d.com"; password = "secret2" })
        val activity = Robolectric.buildActivity(JSloginAcivity::class.java).setup().get()
        // An address with no domain suffix counts as malformed.
        fill(activity, "c@d", "secret2")
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast())
        fill(activity, "c@d.com", "secret2")
        waitFor("login") { activity.isFinishing }
        assertEquals("20002", JSCS_DateManager.instance.uid)
    }
}
