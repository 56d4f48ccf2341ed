/*
 * Logs a user in with email and password. loginAction checks the fields, sends them through
 * AppRequest and, on success, passes the returned data to createUser on JSCS_DateManager before
 * closing the screen. The reset-password text opens FindPasswordActivity instead.
 */
package com.seltetix.io.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.hjq.shape.view.ShapeButton
import com.seltetix.io.Core
import com.seltetix.io.R
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.MyInterface
import com.seltetix.io.widget.EditTextField
import org.json.JSONObject
import java.util.regex.Pattern

class EmailLoginActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_email_login)
        bindActivity(this)

        findViewById<TextView>(R.id.resetpassword_button).setOnClickListener {
            startActivity(Intent(this, FindPasswordActivity::class.java))
        }

        findViewById<ShapeButton>(R.id.login_button).setOnClickListener {
            loginAction()
        }
    }

    fun isEmail(ss: String): Boolean {
        val p = Pattern.compile("^\\w+((-\\w+)|(\\.\\w+))*@\\w+(\\.\\w{2,}){1,3}\$")
        val m = p.matcher(ss)
        return m.matches()
    }

    fun loginAction() {
        // Runs before any validation, so the service is stopped even when the input is then
        // rejected.
        Core.stopService()
        // Spaces are removed inside the field itself, so the user sees the cleaned address.
        findViewById<EditTextField>(R.id.email_text).setText(findViewById<EditTextField>(R.id.email_text).text.toString().replace(" ",""))
        if (!isEmail(findViewById<EditTextField>(R.id.email_text).text.toString())) {
            showToast("请输入正确的邮箱地址")
            return
        }
        if (findViewById<EditTextField>(R.id.password_text).text.toString().length < 6 ) {
            showToast("请输入6位以上的密码")
            return
        }
        AppRequest.getInstance().loginWithEmail(findViewById<EditTextField>(R.id.email_text).text.toString(), findViewById<EditTextField>(R.id.password_text).text.toString(), 0, object : MyInterface {
            override fun onFailure(obj: JSONObject?) {
                showToast("网络错误，请重试")
            }

            override fun resultData(obj: JSONObject) {
                // Success means there is no code field or the code is 200; such a reply must then
                // carry a data object for getJSONObject.
                if (!obj.has("code") || obj.getInt("code") == 200) {
                    JSCS_DateManager.getInstance().createUser(obj.getJSONObject("data"))
                    showToast("登录成功")
                    finish()
                } else if (obj.has("msg")) {
                    showToast(obj.getString("msg"))
                }
            }
        })
    }
}
