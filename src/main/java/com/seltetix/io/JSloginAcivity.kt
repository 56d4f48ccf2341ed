/*
 * Drives a sign-in screen that logs a user in by email and password, by QQ or WeChat
 * authorization, or, when started with a "bind" extra, binds an email account using a code sent by
 * email. Every path validates the input, calls an AppRequest method with a MyInterface callback,
 * and on success stores the returned "data" object through JSCS_DateManager.createUser before
 * finishing. Responses with no "code" or with code 200 count as success; other codes show the
 * server's "msg" if it has one. The code-request button runs a one-second countdown on a
 * main-thread Handler, which is stopped when a send fails and when the activity is destroyed.
 */
package com.seltetix.io

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.utils.RequestTool as requestTool
import com.seltetix.io.base.BaseActivity

import java.util.regex.Pattern

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import org.json.JSONObject

class JSloginAcivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_login)
        bindActivity(this)

        // The third-party login buttons stay hidden unless the data manager reports that the
        // matching app is installed.
        if (JSCS_DateManager.getInstance().isInstallWX){
            findViewById<FrameLayout>(R.id.wxlogin).visibility = View.VISIBLE
        }
        if (JSCS_DateManager.getInstance().isInstallQQ){
            findViewById<FrameLayout>(R.id.qqLogin).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.closebutton).setOnClickListener{
            finish()
        }
        // Without the "bind" extra the screen is a plain login with no code field; with it the
        // title, button text and click handler switch to binding, and third-party login and
        // password reset are hidden.
        if(!intent.hasExtra("bind")){
            findViewById<ImageView>(R.id.mYzmLine).visibility = View.GONE
            findViewById<LinearLayout>(R.id.yanzhengmaview).visibility = View.GONE
            findViewById<TextView>(R.id.resetpassword_button).setOnClickListener{
                JsWebViewAct.start(this@JSloginAcivity, "找回密码", AppRequest.getInstance().getFindpasswordUrl())
            }

            findViewById<ImageView>(R.id.yinsiimg).visibility = View.GONE
            findViewById<TextView>(R.id.login_button).setOnClickListener{
                loginAction()
            }

        }else{
            findViewById<TextView>(R.id.title_lable).setText("绑定邮箱")
            findViewById<LinearLayout>(R.id.thirdloginView).visibility = View.GONE
            findViewById<TextView>(R.id.resetpassword_button).visibility = View.GONE
            findViewById<TextView>(R.id.login_button).setText("绑定")
            findViewById<TextView>(R.id.login_button).setOnClickListener{
                bindAction()
            }
            findViewById<TextView>(R.id.yzm_button).setOnClickListener{
                sendYzm()
            }
        }
        findViewById<ImageView>(R.id.yinsiimg).setOnClickListener{
            JsWebViewAct.start(this@JSloginAcivity, "隐私政策", AppRequest.getInstance().getLicenWebUrl())
        }

        // QQ login sends platform id "2" and WeChat login sends "1", each with a hashed user
        // identifier from getMd5.
        findViewById<FrameLayout>(R.id.qqLogin).setOnClickListener{
            Core.stopService()
            Toast.makeText(this, "正在启动QQ", Toast.LENGTH_SHORT).show()

            val qq = ShareSDK.getPlatform(QQ.NAME)
            // If a QQ authorization is already valid, the cached "userID" is used at once and no
            // authorization screen is shown.
            if (qq.isAuthValid){

                val uuid = qq.db.get("userID")
                loginWithPlatform("2",getMd5(uuid))
                return@setOnClickListener
            }

            // The activity and listener are set before showUser, which starts authorization, so
            // the result is delivered here; cancel and error are ignored.
            ShareSDK.setActivity(this)
            qq.platformActionListener = object : PlatformActionListener{
                override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                    if (p2 != null) {
                        val uuid = qq.db.get("userID")
                        loginWithPlatform("2",getMd5(uuid))
                    }
                }

                override fun onCancel(p0: Platform?, p1: Int) {
                }

                override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                }

            }
            qq.showUser(null)
        }

        findViewById<FrameLayout>(R.id.wxlogin).setOnClickListener{
            Toast.makeText(this, "正在启动微信", Toast.LENGTH_SHORT).show()
            Core.stopService()

            val wx = ShareSDK.getPlatform(Wechat.NAME)
            ShareSDK.setActivity(this)
            wx.platformActionListener = object : PlatformActionListener{
                override fun onComplete(p0: Platform?, p1: Int, p2: HashMap<String, Any>?) {
                    if (p2 != null) {
                        // WeChat takes the identifier from the "unionid" entry of the result map,
                        // whereas QQ reads "userID" from the platform's stored data.
                        val uuid = p2.get("unionid") as String
                        loginWithPlatform("1",getMd5(uuid))
                    }
                }

                override fun onCancel(p0: Platform?, p1: Int) {
                }

                override fun onError(p0: Platform?, p1: Int, p2: Throwable?) {
                }
            }
            wx.showUser(null)
        }

        // When a local user already exists, the stored uin is sent to the server to look up an
        // account.
        try {
            if (JSCS_DateManager.getInstance().localUser == null) return

            AppRequest.getInstance().loginWithUin(JSCS_DateManager.getInstance().uin!!, 0, object :
                MyInterface {
                override fun resultDatas(json: JSONObject) {
                    if (json.has("code") && json.getInt("code") == 200){
                        if (json.has("data") && json.get("data") is JSONObject ){
                            val uid = json.getJSONObject("data").getString("uid")
                            // A switch-account button appears only when the server returns a uid
                            // that differs from the local user's uid; tapping it adopts the
                            // returned data through loginWithUin.
                            if (uid != JSCS_DateManager.getInstance().localUser!!.getString("uid")
                                && findViewById<TextView>(R.id.resetaccount_button) != null){
                                //可以切换
                                findViewById<TextView>(R.id.resetaccount_button).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.resetaccount_button).setOnClickListener{
                                    loginWithUin(json)
                                }
                            }
                        }
                    }
                }

                override fun onFaile(json: JSONObject?) {

                }

            })
        }
        catch (e: Exception) {
        }
    }
    /**
     * Expects the full response, whose "data" object becomes the current user before the screen
     * closes.
     */
    fun loginWithUin(userJson: JSONObject){
        JSCS_DateManager.getInstance().createUser(userJson.getJSONObject("data"))
        showToast("登录成功")
        finish()
    }
    fun loginWithPlatform(pid: String, uin: String){
        AppRequest.getInstance().loginWithPlatform(pid, uin, 0, object :
            MyInterface {
            override fun resultDatas(json: JSONObject) {
                // A missing "code" is treated as success, so a response must still contain "data"
                // or getJSONObject throws.
                if (!json.has("code") || json.getInt("code") == 200){
                    JSCS_DateManager.getInstance().createUser(json.getJSONObject("data"))

                    showToast("登录成功")
                    finish()
                } else {
                    if (json.has("msg")) showToast(json.getString("msg"))
                }
            }

            override fun onFaile(json: JSONObject?) {
                showToast("网络错误，请重试")
            }

        })

    }
    fun isEmail(ss: String): Boolean {
        val pattern =
            """^\w+((-\w+)|(\.\w+))*@\w+(\.\w{2,}){1,3}$"""
        return Pattern.compile(pattern).matcher(ss).matches()
    }
    fun loginAction(){
        Core.stopService()
        // Spaces are removed and written back into the field, so the check and the request both
        // use the cleaned text.
        findViewById<EditText>(R.id.email_text).setText(findViewById<EditText>(R.id.email_text).text.toString().replace(" ",""))
        if (!isEmail(findViewById<EditText>(R.id.email_text).text.toString())){
            Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        // Only the length is checked: six or more characters pass.
        if (findViewById<EditText>(R.id.password_text).text.toString().length < 6) {
            Toast.makeText(this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show()
            return
        }

        val account = findViewById<EditText>(R.id.email_text).text.toString()
        val password = findViewById<EditText>(R.id.password_text).text.toString()
        AppRequest.getInstance().loginWithEmail(account, password, 0, object :
            MyInterface {
            override fun resultDatas(json: JSONObject) {
                if (!json.has("code") || json.getInt("code") == 200){
                    var jsonData = json.getJSONObject("data")
                    JSCS_DateManager.getInstance().createUser(jsonData)

                    showToast("登录成功")
                    finish()
                } else {
                    if (json.has("msg")) showToast(json.getString("msg"))
                }
            }

            override fun onFaile(json: JSONObject?) {
                showToast("网络错误，请重试")
            }

        })
    }
    /**
     * The suffix "_jscs" is appended before hashing, so "abc" is hashed as "abc_jscs".
     */
    fun getMd5(union: String): String {
        return requestTool.md5(union + "_jscs")
    }

    /**
     * Each run shows the current count and disables the button. From 60 it shows "60s", reposts
     * itself and decrements, reaching "0s" after about 60 seconds, and then calls resetCounter.
     */
    private val countDown :Runnable = object :Runnable{
        override fun run() {
            findViewById<TextView>(R.id.yzm_button).text = "$mCountTime"+"s "
            findViewById<TextView>(R.id.yzm_button).isEnabled = false
            // The repost comes before the decrement, so the next run displays the lowered value.
            if(mCountTime > 0) {
                mHandler.postDelayed(this, 1000) // 1.0秒後再執行 countDown 實例
                mCountTime--
            }else{
                resetCounter()
            }
        }
    }
    /**
     * The countdown starts before the request returns, so the button is locked while the send is
     * in flight.
     */
    fun sendYzm(){
        findViewById<EditText>(R.id.email_text).setText(findViewById<EditText>(R.id.email_text).text.toString().replace(" ",""))
        if (!isEmail(findViewById<EditText>(R.id.email_text).text.toString())){
            Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        sendVerifyCode()

        AppRequest.getInstance().sendEmail(findViewById<EditText>(R.id.email_text).text.toString(), 0, object :
            MyInterface {
            override fun resultDatas(json: JSONObject) {
                if (!json.has("code") || json.getInt("code") == 200){
                    showToast("验证码已发送")
                } else {
                    if (json.has("msg")) showToast(json.getString("msg"))
                    // On failure the pending tick is removed before the reset; otherwise a queued
                    // run would disable the button again.
                    removeRunable()
                    resetCounter("发送验证码")
                }
            }

            override fun onFaile(json: JSONObject?) {
                showToast("网络错误，请重试")
                removeRunable()
                resetCounter("发送验证码")
            }

        })
    }


    // 重置显示的 TextView
    fun resetCounter(vararg text: String) {
        // The first argument replaces the default label only when it is present and non-empty. The
        // count always returns to 60 so the next countdown starts in full.
        findViewById<TextView>(R.id.yzm_button).isEnabled = true
        if (text.isNotEmpty() && "" != text[0]) findViewById<TextView>(R.id.yzm_button).text = text[0]
        else findViewById<TextView>(R.id.yzm_button).text = "获取验证码"
        mCountTime = 60
    }
    // 将 Runnable Remove 掉
    fun removeRunable() {
        mHandler.removeCallbacks(countDown)
    }
    //postDelayed() 將 Runnable 再執行
    fun sendVerifyCode() {
        // Posting with zero delay makes the first tick run on the next main-loop pass.
        mHandler.postDelayed(countDown, 0)
    }

    /**
     * Created while the activity is constructed, so its ticks run on that thread's looper, which
     * lets countDown update views directly.
     */
    private val mHandler = Handler()
    private var mCountTime = 60

    /**
     * The pending countdown is removed so no tick runs against views after destruction.
     */
    override fun onDestroy() {
        removeRunable()
        super.onDestroy()
    }
    /**
     * Binding requires a valid email, a code of at least six characters and a password of at least
     * six characters, checked in that order; the first failure shows a toast and stops.
     */
    fun bindAction(){
        findViewById<EditText>(R.id.email_text).setText(findViewById<EditText>(R.id.email_text).text.toString().replace(" ",""))
        if (!isEmail(findViewById<EditText>(R.id.email_text).text.toString())){
            Toast.makeText(this, "请输入正确的邮箱地址", Toast.LENGTH_SHORT).show()
            return
        }

        if (findViewById<EditText>(R.id.yzm_text).text.toString().length < 6) {
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show()
            return
        }

        if (findViewById<EditText>(R.id.password_text).text.toString().length < 6) {
            Toast.makeText(this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show()
            return
        }

        // On success only a toast is shown and the screen closes; unlike login, no user data is
        // stored.
        AppRequest.getInstance().bindWithEmail(findViewById<EditText>(R.id.email_text).text.toString(), findViewById<EditText>(R.id.password_text).text.toString(), findViewById<EditText>(R.id.yzm_text).text.toString(), 0, object :
            MyInterface {
            override fun resultDatas(json: JSONObject) {
                if (!json.has("code") || json.getInt("code") == 200){
                    showToast("邮箱绑定成功")
                    finish()
                } else {
                    if (json.has("msg")) showToast(json.getString("msg"))
                }
            }

            override fun onFaile(json: JSONObject?) {
                showToast("网络错误，请重试")
            }

        })
    }
    override fun showToast(text: String){
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }
}
