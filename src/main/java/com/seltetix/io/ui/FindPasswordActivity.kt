/*
 * Resets an account password by email in two steps. sendYzm checks the email and asks the server
 * to send a verification code, then locks the code button behind a 60-second countdown.
 * findPasswordCode checks the email, code and new password, shows the spinner HUD built in
 * onCreate, and submits all three. Both server callbacks treat a response whose "code" is anything
 * but 200 as an error and show its "msg"; any other reply counts as success, and a successful
 * reset closes the screen. The countdown is kept in the timer field so onDestroy can cancel it.
 */
package com.seltetix.io.ui

import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.os.CountDownTimer
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.hjq.shape.view.ShapeButton
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.MyInterface
import com.kaopiz.kprogresshud.KProgressHUD

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_find_password.*

import org.json.JSONObject

class FindPasswordActivity : BaseActivity() {
    /**
     * Flipped by the eye icon; true means the password field shows plain text and the icon
     * switches to the closed eye.
     */
    private var isShowPassword = false
    private var timer: CountDownTimer? = null
    lateinit var progress: KProgressHUD
    private var animation: Animation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_password)
        bindActivity(this)

        setViewLineVisible(false)
        findViewById<ShapeButton>(R.id.login_button).setOnClickListener { findPasswordCode() }
        findViewById<TextView>(R.id.yzm_button).setOnClickListener { sendYzm() }
        findViewById<ImageView>(R.id.ivEye).setOnClickListener {
            isShowPassword = !isShowPassword
            if (isShowPassword) {
                ivEye.setImageResource(R.drawable.ic_close_eye)
                password_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
            } else {
                ivEye.setImageResource(R.drawable.ic_open_eye)
                password_text.setTransformationMethod(PasswordTransformationMethod.getInstance())
            }
            // Moves the caret back to the end of the text after the transformation method is
            // swapped, so typing continues where it left off.
            password_text.setSelection(password_text.text.toString().length);
        }

        // Spins the loading image around its own centre, one full turn per second; a repeat count
        // of -1 keeps it looping for as long as the HUD is shown.
        animation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation!!.setInterpolator(LinearInterpolator())
        animation!!.setDuration(1000)
        animation!!.repeatCount = -1

        val imageViewLoading = ImageView(this)
        imageViewLoading.setImageResource(R.drawable.ic_loading)
        imageViewLoading.setAnimation(animation)
        imageViewLoading.startAnimation(animation)
        // The HUD is built once here and reused by findPasswordCode on every submit; being
        // cancellable lets the user dismiss it before the request returns.
        progress = KProgressHUD.create(this)
        progress!!.setBackgroundColor(ContextCompat.getColor(this, R.color.color_F1F1FF))
        progress!!.setCustomView(imageViewLoading)
        progress!!.setCancellable(true)
    }

    private fun findPasswordCode() {
        // Spaces are removed and the cleaned text is written back to the field, so the check and
        // the request both use the same value.
        email_text.setText(email_text.text.toString().replace(" ", ""))
        if (!isEmail(email_text.text.toString())) {
            showToast("请输入正确的邮箱地址")
            return
        }
        // Only a minimum length is enforced, so a code of 6 or more characters passes this check.
        if (yzm_text.text.toString().length < 6) {
            showToast("请输入6位验证码")
            return
        }
        // Accepts any password of at least 6 characters.
        if (password_text.text.toString().length < 6) {
            showToast("请输入6位以上的密码")
            return
        }

        progress!!.setLabel("正在提交", ContextCompat.getColor(this, R.color.color_14162E))
        progress!!.show()

        AppRequest.Companion.getInstance().findPasswordCode(
                email_text.text.toString(), password_text.text.toString(), yzm_text.text.toString(), 0, object : MyInterface {

            override fun onFailure(`object`: JSONObject?) {
                progress!!.dismiss()
                showToast("网络错误，请重试")
            }

            override fun resultData(data: JSONObject) {
                progress!!.dismiss()
                // A reply with no "code" key falls through to the success branch, and an error
                // reply without "msg" shows nothing.
                if (data.has("code") && data.getInt("code") != 200) {
                    if (data.has("msg")) {
                        showToast(data.getString("msg"))
                    }

                } else {
                    showToast("密码重置成功")
                    finish()
                }
            }
        })
    }

    private fun sendYzm() {
        email_text.setText(email_text.text.toString().replace(" ", ""))
        if (!isEmail(email_text.text.toString())) {
            showToast("请输入正确的邮箱地址")
            return
        }


        AppRequest.Companion.getInstance().findPasswordEmail(email_text.text.toString(), 0, object : MyInterface {
            override fun onFailure(`object`: JSONObject?) {

                showToast("网络错误，请重试")
            }

            override fun resultData(data: JSONObject) {

                if (data.has("code") && data.getInt("code") != 200) {
                    if (data.has("msg")) {
                        showToast(data.getString("msg"))
                    }

                } else {
                    showToast("验证码已发送")
                    // The button is looked up again so the timer callbacks below can capture it.
                    var yzm_button: TextView = this@FindPasswordActivity.findViewById(R.id.yzm_button)
                    yzm_button.setEnabled(false)
                    // Shows "60s" straight away instead of leaving the old text until the first
                    // tick arrives.
                    yzm_button.setText(60.toString() + "s")
                    //使用CountDownTimer实现倒计时，1分钟 = 60000毫秒，1000意思是倒计时的间隔时间为1秒
                    timer = object : CountDownTimer(60.toLong() * 1000, 1000) {
                        //在倒计时过程中回调的方法
                        override fun onTick(l: Long) {
                            // l is the remaining time in milliseconds, and integer division rounds
                            // it down, so 59400 ms shows "59s".
                            yzm_button.setText((l / 1000).toString() + "s")
                        }

                        //倒计时结束后回调的方法
                        override fun onFinish() {
                            yzm_button.setEnabled(true)
                            yzm_button.setText("获取验证码")
                        }
                    }.start()
                }
            }
        })
    }

    override fun onDestroy() {
        // Stops the countdown so its callbacks do not update the button after the screen is gone.
        timer?.cancel()
        super.onDestroy()
    }

    private fun isEmail(strEmail: String): Boolean {
        val strPattern = "^\\w+((-\\w+)|(\\.\\w+))*@\\w+(\\.\\w{2,}){1,3}$"
        val p = Pattern.compile(strPattern)
        val m = p.matcher(strEmail)
        return m.matches()
    }

}
