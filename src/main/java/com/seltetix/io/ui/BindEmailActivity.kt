/*
 * Binds an email account in two steps: the user requests a verification code for an address, then
 * submits the address, code and password through AppRequest. Both steps first strip spaces from
 * the email field in place and check it with isEmail. A successful code request disables the code
 * button and starts YzmCountDownTimer, which is kept in timer so onDestroy can cancel it. Both
 * server replies are read the same way: a missing code or code 200 counts as success.
 */
package com.seltetix.io.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.ImageView
import android.widget.TextView
import com.hjq.shape.view.ShapeButton
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.MyInterface
import com.seltetix.io.widget.EditTextField
import org.json.JSONObject
import java.util.regex.Matcher
import java.util.regex.Pattern

class BindEmailActivity : BaseActivity() {

    /**
     * Toggled by the eye icon; true means the password is shown as plain text.
     */
    private var isShowPassword = false
    /**
     * Null until a code has been sent.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_email)
        bindActivity(this)

        setViewLineVisible(false)

        findViewById<ShapeButton>(R.id.login_button).setOnClickListener {
            bindAction()
        }

        findViewById<TextView>(R.id.yzm_button).setOnClickListener {
            sendYzm()
        }

        findViewById<ImageView>(R.id.ivEye).setOnClickListener {
            isShowPassword = !isShowPassword
            if(isShowPassword) {
                findViewById<ImageView>(R.id.ivEye).setImageResource(R.drawable.ic_close_eye)
                findViewById<EditTextField>(R.id.password_text).transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else {
                findViewById<ImageView>(R.id.ivEye).setImageResource(R.drawable.ic_open_eye)
                findViewById<EditTextField>(R.id.password_text).transformationMethod = PasswordTransformationMethod.getInstance()
            }
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            findViewById<EditTextField>(R.id.password_text).setSelection(findViewById<EditTextField>(R.id.password_text).text.toString().length)
        }
    }

    /**
     * Nested rather than inner, so it reaches the views through the explicit activity reference;
     * it ticks every 1000 ms.
     */
    class YzmCountDownTimer(private val activity : BindEmailActivity, millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds come from integer division, e.g. 59400 ms left shows as "59s".
            activity.findViewById<TextView>(R.id.yzm_button).text = (millisUntilFinished / 1000).toString() + "s"
        }

        override fun onFinish() {
            activity.findViewById<TextView>(R.id.yzm_button).isEnabled = true
            activity.findViewById<TextView>(R.id.yzm_button).text = "获取验证码"
        }
    }

    private fun bindAction() {
        // The space-free address is written back so the check, the request and the user all see
        // the same value.
        findViewById<EditTextField>(R.id.email_text).setText(findViewById<EditTextField>(R.id.email_text).text.toString().replace(" ",""))

        if(!isEmail(findViewById<EditTextField>(R.id.email_text).text.toString())) {
            showToast("请输入正确的邮箱地址")
            return
        }

        // Only a minimum length is enforced, so a code longer than 6 characters also passes.
        if(findViewById<EditTextField>(R.id.yzm_text).text.toString().length < 6) {
            showToast("请输入6位验证码")
            return
        }

        if(findViewById<EditTextField>(R.id.password_text).text.toString().length < 6) {
            showToast("请输入6位以上的密码")
            return
        }

        AppRequest.getInstance().bindWithEmail(findViewById<EditTextField>(R.id.email_text).text.toString(),
            findViewById<EditTextField>(R.id.password_text).text.toString(),
            findViewById<EditTextField>(R.id.yzm_text).text.toString(),
            0, object : MyInterface {
                override fun resultData(obj: JSONObject) {
                    // A non-200 code without a msg field shows nothing and leaves the screen open.
                    if(obj.has("code") && obj.getInt("code") != 200) {
                        if(obj.has("msg"))
                            showToast(obj.getString("msg"))
                    }
                    else {
                        showToast("邮箱绑定成功")
                        finish()
                    }
                }

                override fun onFailure(obj: JSONObject?) {
                    showToast("网络错误，请重试")
                }
            }
        )
    }

    private fun sendYzm() {
        findViewById<EditTextField>(R.id.email_text).setText(findViewById<EditTextField>(R.id.email_text).text.toString().replace(" ",""))

        if(!isEmail(findViewById<EditTextField>(R.id.email_text).text.toString())) {
            showToast("请输入正确的邮箱地址")
            return
        }

        AppRequest.getInstance().sendEmail(findViewById<EditTextField>(R.id.email_text).text.toString(), 0,
            object : MyInterface {
                override fun resultData(obj: JSONObject) {
                    if(obj.has("code") && obj.getInt("code") != 200) {
                        if(obj.has("msg"))
                            showToast(obj.getString("msg"))
                    }
                    else {
                        showToast("验证码已发送")
                        val passwordButton1 = findViewById<TextView>(R.id.yzm_button)
                        passwordButton1.isEnabled = false
                        passwordButton1.text = "60s"
                        // The button stays disabled until onFinish, so no second code request can
                        // start during the countdown.
                        timer = YzmCountDownTimer(this@BindEmailActivity, 60000).start()
                    }
                }

                override fun onFailure(obj: JSONObject?) {
                    showToast("网络错误，请重试")
                }
            }
        )
    }

    override fun onDestroy() {
        // Stops later onTick or onFinish calls from looking up views of this finished activity.
        timer?.cancel()
        super.onDestroy()
    }

    private fun isEmail(ss: String): Boolean {
        val p = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*@\\w+(\\.\\w{2,}){1,3}\$")
        val m: Matcher = p.matcher(ss)
        return m.matches()
    }
}
