/*
 * Builds request URLs for three backends (API, pay and user) and for web pages, sends them through
 * ServiceClient, decrypts each reply with the token made for that same request, and hands the
 * parsed JSON to a caller's callback. Every request method follows one path: put its own
 * parameters in a fresh JSONObject, let the matching builder add common fields, a clock value and
 * a token, enqueue the call, then decrypt with the matching AES tool. A reply with code 701, or a
 * socket timeout, runs the matching clock-sync method first and then repeats the request with
 * times+1 until times passes 2. The init block of the single shared instance points each domain at
 * its main host and staggers six first clock syncs across main and backup hosts. Clock offsets,
 * domains and hosts are mutable fields that every builder reads at call time.
 */
package com.seltetix.io.utils

import android.os.Build
import com.example.jscsnetwrok.ServiceClient
import java.net.SocketTimeoutException
import java.net.URLDecoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the three clock offsets, the current domain of each backend and the host list. Every
 * request method reads them when it builds its URL, so a change to API_DOMAIN or an offset affects
 * the next request built, not calls already enqueued or retries already waiting on a sync.
 */
class AppRequest {

    /**
     * Exposes the one shared object that all offsets and domains live on; constructing another
     * AppRequest would give it separate offsets and domains and would run the init block's six
     * host probes again.
     */
    companion object {
        /**
         * Taken from SingletonHolder.holder, so Kotlin code reading instance and Java code calling
         * sharedInstance() get the same object.
         */
        val instance = AppRequest.SingletonHolder.holder
        /**
         * Kotlin already generates a JVM getter named getInstance for the instance property, so
         * this function needs another JVM name to avoid a signature clash; Java callers see it as
         * sharedInstance().
         */
        @JvmName("sharedInstance") fun getInstance() = instance
    }

    /**
     * A Kotlin object is initialized once by the JVM, so holder is constructed once and the init
     * block below runs once for the shared instance.
     */
    private object SingletonHolder {
        val holder = AppRequest()
    }


    /**
     * Output of the three URL builders: paramsStr is what RequestTool.getRequestUrl made from the
     * path and parameters and is appended to a domain, and token is the value left in the
     * parameters by RequestTool.getParsWithToken, later used as the key to decrypt that same
     * request's reply.
     */
    data class Result(val paramsStr:String,val token:String)


    /**
     * Seconds added to the device's epoch-second clock when getRequestUrl stamps _t; with a device
     * clock of 1000000 s and an offset of -30, _t is sent as 999970.
     */
    var apiTimeLimit = 0L
    /**
     * Offset for getPayRequestUrl, used by every PAY_DOMAIN request; this class only reads it, and
     * the pay sync callbacks receive this instance.
     */
    var cbTimeLimit = 0L
    /**
     * Offset for getUserRequestUrl, used by versionInfo and appConfig; each backend keeps its own
     * offset, so a sync against one domain does not shift the others.
     */
    var userTimeLimit = 0L

    /**
     * Clock path for the API domain only; syncPayTime, syncUserTime and firstSyncTime for host
     * types 2 and 3 use /timestamp instead.
     */
    private val syncTimeUrl = "/untoken/timestamp"

    /**
     * The three login paths go to API_DOMAIN through getRequestUrl like the rest, so a uid is
     * added to them only when a local user is already set.
     */
    private val emailLogin = "/user/emaillogin"
    private val uinLogin = "/user/uinlogin"
    private val platformLoginApi = "/user/thirdLogin"

    /**
     * speedApi is requested by getSpeedLists and startApi by startRequestApi; pair them by field,
     * not by path text.
     */
    private val speedApi = "/entrance/list"
    private val startApi = "/entrance/speed"
    private val noticeListUrl = "/index/notices"
    /**
     * Unlike the other uid-based API calls, userCheckBind reads its uid from localUser, not from
     * the data manager's uid.
     */
    private val userCheckBind = "/user/checkBind"
    private val faqUrl = "/free/faq"
    private val appConfigApi = "/appconfig/info"
    private val globalNoticeApi = "/user/globalNotice"
    private val refreshUserApi = "/user/info"
    /**
     * Both xypay sync paths are sent with the caller's payno to API_DOMAIN, not to PAY_DOMAIN.
     */
    private val xypaySyncAndroidApi = "/xypay/syncAndroid"
    private val xypaysyncGooglePlayApi = "/xypay/syncGooglePlay"
    private val userCheckCommentUrl = "/user/checkComment"
    private val userCommintCommentUrl = "/user/addComment"
    private val userCheckShareUrl = "/user/checkShare"
    private val userShareDoneUrl = "/user/shareDone"
    private val userPromoListUrl = "/user/promoList"
    private val userBindPlatform = "/user/bindThird"
    private val userBindAccountApi = "/user/bindEmail"
    private val userSendEmailApi = "/user/sendBindEmail"
    private val findPasswordEmailApi = "/user/findPasswordEmail"
    private val findPasswordCodeApi = "/user/findPasswordCode"


    /**
     * appPackagesApi and the order paths below go through getPayRequestUrl to PAY_DOMAIN;
     * versionInfoApi, like appConfigApi, goes through getUserRequestUrl to USER_DOMAIN.
     */
    private val appPackagesApi = "/app/packages"
    private val wxOrAlipayCreateApi = "/wx_alipay/create"
    private val versionInfoApi = "/version/info"
    private val googlePrepareOrderApi = "/google_pay/prepareOrder"
    private val googleSubmitOrderApi = "/google_pay/submit"
    private val googleCheckTokenApi = "/google_pay/checkToken"
    /**
     * Web page paths: each is turned into a full URL by one of the get...Url methods using
     * WEB_DOMAIN and is never fetched by this class.
     */
    private val buyUrlPath = "/buy/index"
    private val promoUrlPath = "/promo/index"
    private val orderWebUrlPath = "/order/index"
    private val findpasswordUrlPath = "/user/findpassword"
    private val licenWebUrlPath = "/free/licence"



    /**
     * Returns a page URL for display instead of making a call: it runs the API builder for the
     * uid, clock and token fields and drops the token, since there is no reply here to decrypt.
     * The _t inside reflects the moment of this call and apiTimeLimit at that moment.
     */
    fun getFaqWebUrl():String{
        val url = faqUrl
        // uid falls back to the string 0 when the data manager has none, but getRequestUrl
        // overwrites it with localUser's uid whenever a local user is set.
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        // WEB_DOMAIN is a String? set in the init block before any method can run, so the prefix
        // is the web host and not the text null.
        return WEB_DOMAIN+parsStr
    }

    /**
     * Same steps as getFaqWebUrl with the notice-list path; the query holds whatever getRequestUrl
     * leaves after it removes salt.
     */
    fun getNoticeWebUrl():String{
        val url = noticeListUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    /**
     * Buy page URL built with the API builder and apiTimeLimit, even though the purchase calls
     * further down go to PAY_DOMAIN with cbTimeLimit.
     */
    fun getBuyUrl():String{
        val url = buyUrlPath
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    /**
     * Promo page URL; the same uid rule applies, so a logged-in user's uid replaces both the data
     * manager's uid and the 0 fallback.
     */
    fun getPromoUrl():String{
        val url = promoUrlPath
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    /**
     * Order page URL, built fresh on each call with a new _t and token.
     */
    fun getOrderWebUrl():String{
        val url = orderWebUrlPath
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    /**
     * Password page URL; without a local user or data manager uid the query carries uid 0.
     */
    fun getFindpasswordUrl():String{
        val url = findpasswordUrlPath
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    /**
     * Licence page URL, the last of the seven web getters that share this exact pattern.
     */
    fun getLicenWebUrl():String{
        val url = licenWebUrlPath
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, _) = getRequestUrl(url, post)
        return WEB_DOMAIN+parsStr
    }

    // 检测 API 是否可用
    fun testReq() {
        // Fires the API clock request with a null listener and returns at once; any effect of the
        // reply comes from SyncTimeCallback.
        syncTime(null)
    }

    /**
     * Fetches the entrance list and caches it: on success the data manager's speedLists and
     * preferences.speedList both hold [vip, svip] before callBack.resultData runs. times counts
     * attempts and is raised on each retry, so callers pass the starting count.
     */
    fun getSpeedLists(times:Int,callBack: MyInterface) {
        val url = speedApi
        // No own parameters; getRequestUrl supplies version, system, device, clock, model and,
        // when logged in, uid.
        val raw = JSONObject()
        // The token is kept because the reply of this request is decrypted with it; every builder
        // call makes its own token, so a retry does not reuse it.
        val (parsStr, token) = getRequestUrl(url, raw)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        // enqueue returns at once; the two callbacks below run later, and each branch ends in a
        // callBack call or in a retry through syncTime.
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        val str = response.body()
                        if (str != null && str.isNotEmpty()) {
                            // A body that fails URL-decoding, decryption or parsing becomes an
                            // empty object, which has no code and so passes checkTime below.
                            val decode = decodeByStr(str, token)
                            // Code 701 is the only reply value that sends the request back through
                            // a clock sync.
                            if (!checkTime(decode)) {
                                // Retry bound: a call started with times 0 may send requests with
                                // times 0, 1, 2 and 3; the one with times 3 reports failure
                                // instead of syncing again.
                                if (times>2){
                                    callBack.onFailure(null)
                                    return
                                }
                                // The clock is resynced before the repeat so the new request's _t
                                // uses the updated apiTimeLimit; the repeat is a fresh call with a
                                // fresh token.
                                syncTime(object :MyInterface{
                                    override fun resultData(data: JSONObject) {
                                        getSpeedLists(times+1,callBack)
                                    }

                                    override fun onFailure(msg: JSONObject?) {
                                        callBack.onFailure(msg)
                                    }

                                })
                            }else{
                                println(urlStr+"接口回调："+decode)
                                try {
                                    // Both arrays must exist under data; a missing data, vip or
                                    // svip, including the empty object from a failed decrypt,
                                    // throws JSONException and sends the reply to onFailure.
                                    val vip: JSONArray = decode.getJSONObject("data").getJSONArray("vip")
                                    val svip: JSONArray = decode.getJSONObject("data").getJSONArray("svip")
                                    // Stored as a two-element array in fixed order, index 0 vip
                                    // and index 1 svip, so readers of speedLists and of the cached
                                    // text depend on that order.
                                    val array = JSONArray()
                                    array.put(vip)
                                    array.put(svip)
                                    JSCS_DateManager.instance.speedLists= array
                                    // Saved as JSON text and written before the callback, so code
                                    // inside resultData already sees the new list in memory and in
                                    // preferences.
                                    preferences.speedList = array.toString()
                                    callBack.resultData(decode)
                                } catch (e: JSONException) {
                                    // Here onFailure gets the decoded reply instead of null, so
                                    // the caller can read what the server sent.
                                    callBack.onFailure(decode)
                                }
                            }
                        }else{
                            // A null or empty body is a failure with no retry.
                            callBack.onFailure(null)
                        }
                    }else{
                        // A status outside 200 to 299 fails at once with no retry, even when the
                        // server clock differs.
                        callBack.onFailure(null)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    // The bound is tested before the error type, so once times reaches 3 even a
                    // timeout ends the chain.
                    if (times>2){
                        callBack.onFailure(null)
                        return
                    }
                    // Only a socket timeout leads to a clock sync and retry; other transport
                    // errors, such as an unknown host, fail at once.
                    if (t is SocketTimeoutException) {
                        syncTime(object :MyInterface{
                            override fun resultData(data: JSONObject) {
                                getSpeedLists(times+1,callBack)
                            }

                            override fun onFailure(msg: JSONObject?) {
                                callBack.onFailure(msg)
                            }

                        })
                    }else{
                        callBack.onFailure(null)
                    }
                }
            })
    }



    /**
     * Fetches user info and passes the decoded reply through unchanged; unlike getSpeedLists
     * nothing is cached. uid is resent as given on every retry.
     */
    fun refreshUserByid(uid:String,times:Int,callBack: MyInterface) {
        val url = refreshUserApi
        // getRequestUrl puts localUser's uid over this one, so the uid argument reaches the server
        // only when no local user is set.
        val raw = JSONObject().put("uid", uid)
        val (parsStr, token) = getRequestUrl(url, raw)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Same 701 handling as the other API-domain calls: sync with syncTime,
                        // then call again with the same uid and times+1.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    refreshUserByid(uid,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Any decoded object, including an empty one from a failed decrypt, is
                            // reported as success here.
                            callBack.resultData(decode)

                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

        override fun onFailure(call: Call<String>, t: Throwable) {
            if (times>2){
                callBack.onFailure(null)
                return
            }
            // A timed-out request may still have reached the server; the retry sends it again
            // after a clock sync.
            if (t is SocketTimeoutException) {
                syncTime(object :MyInterface{
                    override fun resultData(data: JSONObject) {
                        refreshUserByid(uid,times+1,callBack)
                    }

                    override fun onFailure(msg: JSONObject?) {
                        callBack.onFailure(msg)
                    }

                })
            }else{
                callBack.onFailure(null)
            }
        }
    })
    }



        /**
         * Sends payno and uid to the API domain's xypay Android sync and returns the decoded
         * reply; the same payno is resent on each retry, so with times starting at 0 it can be
         * sent up to four times.
         */
        fun xypaySyncAndroid(payno:String,times:Int,callBack: MyInterface) {
        val url = xypaySyncAndroidApi
        // The builder adds no payno of its own, so the caller's value is sent unchanged; uid
        // follows the localUser rule.
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0").put("payno",payno)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Stale clock: resync through syncTime and repeat with the same payno.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    xypaySyncAndroid(payno,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The reply is passed on without checking its code, so the caller
                            // decides what counts as a paid order.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts retry; any other transport error ends with onFailure(null).
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            xypaySyncAndroid(payno,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }




    /**
     * The annotation only changes how Java callers see the method; behaviour matches
     * xypaySyncAndroid, but with the xypay Google Play sync path on the API domain.
     */
    @Throws(JSONException::class)
    fun xypaysyncGooglePlayApi(payno:String,times:Int,callBack: MyInterface) {
        val url = xypaysyncGooglePlayApi
        // payno and uid are the only own parameters; the builder adds the rest.
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0").put("payno",payno)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        // Decrypted with AES_Tool, the API-domain tool, since the request was
                        // built with getRequestUrl.
                        val decode = decodeByStr(str, token)
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    xypaysyncGooglePlayApi(payno,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Success hands over the whole decoded object, data and code included.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Same transport rule: only a socket timeout leads to a sync and retry.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            xypaysyncGooglePlayApi(payno,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }





    /**
     * Asks the API domain about the current uid's comment status; the only own input is the uid,
     * so attempts differ only in _t and token.
     */
    fun userCheckComment(times:Int,callBack: MyInterface) {
        val url = userCheckCommentUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Code 701 triggers syncTime and a repeat with times+1; the bound of times
                        // above 2 ends it.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userCheckComment(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // No fields are checked here; the caller reads the result out of the
                            // decoded object.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timeout before the bound syncs the API clock and repeats the check.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userCheckComment(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }

    /**
     * Checks the current uid's share status on the API domain; same retry and decode rules as
     * userCheckComment.
     */
    fun userCheckShare(times:Int,callBack: MyInterface) {
        val url = userCheckShareUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A reply with code 701 and times 3 ends in onFailure(null) without
                        // another sync.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userCheckShare(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Any decoded reply without code 701 is delivered here.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Only timeouts retry, after syncTime.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userCheckShare(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }

    /**
     * Reports a finished share for the current uid; the request carries no share details beyond
     * the uid.
     */
    fun userShareDoneRequest(times:Int,callBack: MyInterface) {
        val url = userShareDoneUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A stale clock leads to a resync and the report is sent again with
                        // times+1.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userShareDoneRequest(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Delivered as received; the server's answer is inside the decoded
                            // object.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timed-out report is resent after a sync, so the server may receive it more
                // than once.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userShareDoneRequest(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }

    /**
     * Fetches the promo list for the current uid and passes it through without caching, unlike
     * getSpeedLists.
     */
    fun userGetPromoList(times:Int,callBack: MyInterface) {
        val url = userPromoListUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Same 701 check and bound as the other API-domain requests.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userGetPromoList(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The list stays inside the decoded object for the caller to read.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts sync and retry; other errors fail at once.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userGetPromoList(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }

    /**
     * Sends the addComment call for the current uid; only the uid is sent, no comment text is
     * passed in.
     */
    fun userCommintComment(times:Int,callBack: MyInterface) {
        val url = userCommintCommentUrl
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Code 701 resyncs through syncTime before the retry.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userCommintComment(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Success path: the decoded reply goes to resultData unchanged.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timed-out call is sent again after a sync, up to the same bound.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userCommintComment(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }


    /**
     * User-domain request: built with getUserRequestUrl, decrypted with UserAES_Tool and resynced
     * with syncUserTime, so its _t uses userTimeLimit. These three calls stay paired within each
     * method.
     */
    fun versionInfo(times:Int,callBack: MyInterface) {
        val url = versionInfoApi
        val post = JSONObject()
        // The empty object still gains appid, version, system, device, clock, model and, if logged
        // in, uid from the builder.
        val (parsStr, token) = getUserRequestUrl(url, post)
        // USER_DOMAIN, not API_DOMAIN, is the prefix for this path.
        val urlStr = "$USER_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        // UserAES_Tool matches the token made by getUserRequestUrl for this
                        // request.
                        val decode = userDecodeByStr(str, token)
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            // A stale clock here resyncs the user domain, which updates the offset
                            // getUserRequestUrl reads.
                            syncUserTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    versionInfo(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Version data is passed through; nothing is stored here.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                if (t is SocketTimeoutException) {
                    // Timeouts sync the user clock, not the API clock, before retrying.
                    syncUserTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            versionInfo(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }




    /**
     * Precondition: localUser must be set, because localUser!! throws NullPointerException before
     * any request is built; with a user set, the builder writes the same uid again.
     */
    fun userCheckBind(times:Int,callBack: MyInterface) {
        val url = userCheckBind
        // getString also throws JSONException if localUser has no uid field, again before anything
        // is sent.
        val post = JSONObject().put("uid", JSCS_DateManager.instance.localUser!!.getString("uid"))
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            // Resync then repeat; the repeat reads localUser again, so a user
                            // cleared in between throws in the retry.
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    userCheckBind(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The bind state is passed on inside the decoded reply.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeout handling matches the other API-domain calls.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            userCheckBind(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }


    /**
     * Fetches the global notice for the current uid from the API domain and passes the decoded
     * reply on.
     */
    fun getGlobalNotice(times:Int,callBack: MyInterface) {
        val url = globalNoticeApi
        val post = JSONObject().put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Code 701 resyncs through syncTime, then repeats.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    getGlobalNotice(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Success hands the whole decoded object to the caller.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts retry after a sync; other transport errors fail at once.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            getGlobalNotice(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Sends email and password to the API domain; on a stale clock or a timeout it resends both
     * unchanged with times+1.
     */
    fun loginWithEmail(email: String, password: String, times:Int,callBack: MyInterface) {
        val url = emailLogin
        // The credentials are ordinary parameters and pass through the same builder as every other
        // field.
        val post = JSONObject()
                .put("email", email)
                .put("password", password)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A 701 reply leads to syncTime, then a fresh login call with a fresh
                        // token.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    loginWithEmail(email,password,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The login result is passed on; this class does not set localUser
                            // from it.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts retry the login after a sync, up to the shared bound.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            loginWithEmail(email,password,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }


    /**
     * Logs in with an external platform account; unionId is sent under the key openid.
     */
    fun loginWithPlatform(platform: String, unionId: String, times:Int,callBack: MyInterface) {
        val url = platformLoginApi
        val post = JSONObject()
                .put("platform", platform)
                .put("openid", unionId)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Stale clock: resync and resend the same platform and openid.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    loginWithPlatform(platform,unionId,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The decoded reply goes to the caller, who handles the login result.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts sync and retry; other errors end with onFailure(null).
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            loginWithPlatform(platform,unionId,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }

    /**
     * Logs in by uin on the API domain, with the same retry and decode rules as loginWithEmail.
     */
    fun loginWithUin(uin:String,times:Int,callBack: MyInterface) {
        val url = uinLogin
        val post = JSONObject()
            .put("uin", uin)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Code 701 leads to syncTime and a repeat with the same uin.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    loginWithUin(uin,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Success path hands over the decoded reply.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timeout before the bound leads to a sync and retry.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            loginWithUin(uin,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }


    /**
     * Asks the API domain to send a bind code to email; no uid is put here, so one is sent only if
     * a local user exists.
     */
    fun sendEmail(email: String, times:Int,callBack: MyInterface) {
        val url = userSendEmailApi
        val post = JSONObject().put("email", email)

        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A 701 reply resyncs and the request is sent again, which may send
                        // another email.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    sendEmail(email,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The decoded reply is delivered as success whatever the server
                            // decided.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts resend after a sync, up to the bound.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            sendEmail(email,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Binds an email to the current account: email, password, yzm under the key code, and uid;
     * each retry resends all four unchanged.
     */
    fun bindWithEmail(email: String,password: String,yzm:String, times:Int,callBack: MyInterface) {
        val url = userBindAccountApi
        // uid falls back to 0 here, but with a local user set the builder replaces it with
        // localUser's uid.
        val post = JSONObject().put("email", email)
            .put("password", password)
            .put("code", yzm)
            .put("uid",JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Code 701 resyncs through syncTime and repeats the bind.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    bindWithEmail(email,password,yzm,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The bind result is passed on inside the decoded object.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts lead to a sync and a repeat; other transport errors fail.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            bindWithEmail(email,password,yzm,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Starts password recovery for email on the API domain; only the email is sent by this method.
     */
    fun findPasswordEmail(email: String, times:Int,callBack: MyInterface) {
        val url = findPasswordEmailApi
        val post = JSONObject().put("email", email)

        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Stale clock: resync and send the request again.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    findPasswordEmail(email,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The decoded reply is delivered as success.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts retry after a sync.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            findPasswordEmail(email,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Completes password recovery with email, the new password and yzm sent as code; no uid is put
     * by this method.
     */
    fun findPasswordCode(email: String,password:String,yzm: String,
                          times:Int,callBack: MyInterface) {
        val url = findPasswordCodeApi
        val post = JSONObject().put("email", email)
            .put("password",password)
            .put("code",yzm)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A 701 reply resyncs and resends all three values.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    findPasswordCode(email,password,yzm,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // Success passes on the decoded reply for the caller to check.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Only timeouts retry; the bound still applies.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            findPasswordCode(email,password,yzm,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }





    /**
     * Pay-domain request for the package list: getPayRequestUrl adds appid and uses cbTimeLimit,
     * PayAES_Tool decrypts and syncPayTime resyncs.
     */
    fun appPackages(times:Int,callBack: MyInterface) {
        val url = appPackagesApi
        val post = JSONObject()
        // An empty object as with versionInfo; the pay builder fills in the common fields.
        val (parsStr, token) = getPayRequestUrl(url, post)
        // Sent to PAY_DOMAIN, which the init block set to the main pay host.
        val urlStr = "$PAY_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        // PayAES_Tool matches the pay builder's token for this request.
                        val decode = payDecodeByStr(str, token)
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            // Stale clock: sync the pay clock, which is the offset
                            // getPayRequestUrl reads, then repeat.
                            syncPayTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    appPackages(times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The package list is passed on without caching.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                if (t is SocketTimeoutException) {
                    // Timeouts also sync the pay clock before the retry.
                    syncPayTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            appPackages(times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Creates an order on the pay domain; the callback is MyPayInterface, whose resultData also
     * gets channel_type so the caller knows which channel the reply belongs to. The sync listeners
     * are plain MyInterface objects that forward to it.
     */
    fun wxOrAlipayCreateOrder(packageno: Int,channel_type:Int, times:Int,callBack: MyPayInterface) {
        val url = wxOrAlipayCreateApi
        // Both values are put as ints, under the keys packageno and channel_type.
        val post = JSONObject().put("packageno", packageno).put("channel_type",channel_type)
        val (parsStr, token) = getPayRequestUrl(url, post)
        val urlStr = "$PAY_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = payDecodeByStr(str, token)
                        // A 701 reply resyncs the pay clock and creates the order again with the
                        // same values.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncPayTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    wxOrAlipayCreateOrder(packageno,channel_type,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // channel_type is passed back as given, not read from the reply.
                            callBack.resultData(decode,channel_type)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timed-out create is resent after a pay sync, so the server may see the same
                // package and channel more than once.
                if (t is SocketTimeoutException) {
                    syncPayTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            wxOrAlipayCreateOrder(packageno,channel_type,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }






    /**
     * Prepares a store order for packageno on the pay domain; here packageno is a String, while
     * wxOrAlipayCreateOrder takes an Int under the same key.
     */
    fun googlePrepareOrder(packageno: String, times:Int,callBack: MyInterface) {
        val url = googlePrepareOrderApi
        val post = JSONObject().put("packageno", packageno)
        val (parsStr, token) = getPayRequestUrl(url, post)
        val urlStr = "$PAY_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = payDecodeByStr(str, token)
                        // Code 701 leads to syncPayTime and a repeat with times+1.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncPayTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    googlePrepareOrder(packageno,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The decoded reply goes to the caller, who takes what the next step
                            // needs from it.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts sync the pay clock and retry.
                if (t is SocketTimeoutException) {
                    syncPayTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            googlePrepareOrder(packageno,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Submits an order: payno plus the purchase token google_token; the key google_token differs
     * from the token key the builder's RequestTool step reads, so both stay in the parameters.
     */
    fun googleSubmitOrder(payno: String,google_token:String, times:Int,callBack: MyInterface) {
        val url = googleSubmitOrderApi
        val post = JSONObject().put("payno", payno)
            .put("google_token",google_token)
        val (parsStr, token) = getPayRequestUrl(url, post)
        val urlStr = "$PAY_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = payDecodeByStr(str, token)
                        // A stale clock resyncs the pay domain and resubmits the same payno and
                        // google_token.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncPayTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    googleSubmitOrder(payno,google_token, times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The submit result is delivered as decoded.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // A timed-out submit is repeated after a sync, up to the bound.
                if (t is SocketTimeoutException) {
                    syncPayTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            googleSubmitOrder(payno,google_token,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }




    /**
     * Checks a purchase token on the pay domain, sending google_token, google_pay_type and
     * package_no.
     */
    fun googleCheckToken(google_token: String,google_pay_type:String,package_no:String,
                          times:Int,callBack: MyInterface) {
        val url = googleCheckTokenApi
        val post = JSONObject().put("google_token", google_token)
            .put("google_pay_type",google_pay_type)
            .put("package_no",package_no)
        val (parsStr, token) = getPayRequestUrl(url, post)
        val urlStr = "$PAY_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = payDecodeByStr(str, token)
                        // Code 701 resyncs the pay clock and repeats the check with the same three
                        // values.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncPayTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    googleCheckToken(google_token,google_pay_type,package_no, times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The check result is passed on unchanged.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts retry after syncPayTime.
                if (t is SocketTimeoutException) {
                    syncPayTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            googleCheckToken(google_token,google_pay_type,package_no,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Links an external platform account to the current uid: platform, uid and uincode sent under
     * the key openid, on the API domain.
     */
    fun bindPlatform(platform: String,uincode:String, times:Int,callBack: MyInterface) {
        val url = userBindPlatform
        // uid falls back to 0 but is replaced by localUser's uid when a local user is set.
        val post = JSONObject().put("platform", platform).put("uid", JSCS_DateManager.instance.uid ?: "0").put("openid",uincode)
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // A 701 reply resyncs through syncTime and sends the bind again.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    bindPlatform(platform,uincode,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The bind result goes to the caller as decoded.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts sync and retry; other transport errors fail at once.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            bindPlatform(platform,uincode,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    // 开始请求测速
    fun startRequestApi(info: JSONObject, times:Int,callBack: MyInterface) {
        // info must hold an id readable by getString, which otherwise throws JSONException
        // synchronously before any request; the whole info object is kept for retries, though only
        // id is read.
        val url = startApi
        // id is sent as entranceid together with uid, which follows the usual localUser rule.
        val post = JSONObject().put("entranceid", info.getString("id")).put("uid", JSCS_DateManager.instance.uid ?: "0")
        val (parsStr, token) = getRequestUrl(url, post)
        val urlStr = "$API_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = decodeByStr(str, token)
                        // Stale clock: resync the API domain and call again with the same info.
                        if (!checkTime(decode)) {
                            if (times>2){
                                callBack.onFailure(null)
                                return
                            }
                            syncTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    startRequestApi(info,times+1,callBack)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                    callBack.onFailure(msg)
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // The reply is passed on; nothing is stored here, unlike the list in
                            // getSpeedLists.
                            callBack.resultData(decode)
                        }
                    }else{
                        callBack.onFailure(null)
                    }
                }else{
                    callBack.onFailure(null)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    callBack.onFailure(null)
                    return
                }
                // Timeouts sync and retry, up to the bound.
                if (t is SocketTimeoutException) {
                    syncTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            startRequestApi(info,times+1,callBack)
                        }

                        override fun onFailure(msg: JSONObject?) {
                            callBack.onFailure(msg)
                        }

                    })
                }else{
                    callBack.onFailure(null)
                }
            }
        })
    }



    /**
     * Request with no callback on the user domain: when the reply holds an object under data, it
     * is written to preferences.localconfig as text and to localConfog in memory. Stale clock and
     * timeout still resync through syncUserTime up to the usual bound; every other outcome leaves
     * the stored config unchanged.
     */
    fun appConfig(times:Int) {
        val url = appConfigApi
        val post = JSONObject()
        // Built with getUserRequestUrl, so it pairs with userDecodeByStr and syncUserTime below.
        val (parsStr, token) = getUserRequestUrl(url, post)
        val urlStr = "$USER_DOMAIN$parsStr"
        println(urlStr)
        ServiceClient.getService().test(urlStr).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val str = response.body()
                    if (str != null && str.isNotEmpty()) {
                        val decode = userDecodeByStr(str, token)
                        if (!checkTime(decode)) {
                            // At the bound the chain just stops; nothing is reported because there
                            // is no listener.
                            if (times>2){
                                return
                            }
                            // The sync listener only continues on success; its onFailure body is
                            // empty, so a failed sync ends the chain silently.
                            syncUserTime(object :MyInterface{
                                override fun resultData(data: JSONObject) {
                                    appConfig(times+1)
                                }

                                override fun onFailure(msg: JSONObject?) {
                                }

                            })
                        }else{
                            println(urlStr+"接口回调："+decode)
                            // has plus the type check skip a data that is missing, JSON null or an
                            // array, so only an object replaces the config.
                            if (decode.has("data")&&decode.get("data") is JSONObject){
                                try {
                                    val data = decode.getJSONObject("data")
                                    // Written to preferences first and then to memory; an
                                    // exception from the first write skips the in-memory update
                                    // and is swallowed by the catch.
                                    JSCS_DateManager.instance.preferences.localconfig = data.toString()
                                    JSCS_DateManager.instance.localConfog=data
                                }catch (ignored:Exception){

                                }
                            }
                        }
                    }
                }
            }

            // A transport failure past the bound is dropped without notice.
            override fun onFailure(call: Call<String>, t: Throwable) {
                if (times>2){
                    return
                }
                // Only a socket timeout retries; any other failure is ignored.
                if (t is SocketTimeoutException) {
                    syncUserTime(object :MyInterface{
                        override fun resultData(data: JSONObject) {
                            appConfig(times+1)
                        }

                        override fun onFailure(msg: JSONObject?) {
                        }

                    })
                }
            }
        })
    }



    /**
     * Adds the common fields, lets RequestTool make the token while salt is still in json, removes
     * salt so it is not part of the query, then builds parsStr. The caller's json is changed in
     * place, which is why each request method builds a fresh object.
     */
    private fun getRequestUrl(url: String, json: JSONObject): AppRequest.Result {
        try {
            // The same version value is sent by all three builders.
            json.put("version", "4.1.1")
            json.put("salt", "YOUR_API_SALT")
            // Build.VERSION.RELEASE is the Android release string, sent as sys.
            json.put("sys", Build.VERSION.RELEASE)
            json.put("device", "ANDROID")
            // Integer division drops the milliseconds before the offset is added: 1234567 ms
            // becomes 1234 s, and with apiTimeLimit 5 the value sent is 1239.
            json.put("_t", ((System.currentTimeMillis() / 1000) + apiTimeLimit).toString())
            // equ is the device model, or Android when the model is null, prefixed with iPad_ when
            // the data manager's ispad flag is set: a model ABC on such a device gives iPad_ABC.
            json.put("equ", (Build.MODEL ?: "Android").let { if (JSCS_DateManager.instance.ispad) "iPad_$it" else it })
            // JSONObject.put replaces an existing key, so a local user's uid overrides whatever
            // uid the caller put in.
            JSCS_DateManager.instance.localUser?.let { json.put("uid", it.getString("uid")) }
        } catch (e: JSONException) {
            // The exception is only printed; the steps below still run with whatever fields were
            // set before it.
            e.printStackTrace()
        }
        // json must hold token after this call, because it is read below with getString, which
        // throws JSONException if the key is missing; that exception is outside the try.
        RequestTool.getParsWithToken(json)
        // Removal comes after the token step and before the query is built; reversing either order
        // changes the token or puts salt into the URL.
        json.remove("salt")
        // Read after salt removal, while the token key itself stays in json and goes into the
        // query.
        val token = json.getString("token")
        val parsStr = RequestTool.getRequestUrl(url, json)
        // Returned as a pair so the caller can send paramsStr and keep token for decryption.
        return Result(paramsStr = parsStr, token = token)
    }


    /**
     * Same steps and order as getRequestUrl, plus an appid field; _t uses cbTimeLimit, and every
     * PAY_DOMAIN request uses this builder and PayAES_Tool.
     */
    private fun getPayRequestUrl(url: String, json: JSONObject): AppRequest.Result {
        try {
            // appid is put first and is part of the parameters RequestTool sees when making the
            // token.
            json.put("appid", "YOUR_PAY_APP_ID")
            json.put("version", "4.1.1")
            json.put("salt", "YOUR_PAY_SALT")
            json.put("sys", Build.VERSION.RELEASE)
            json.put("device", "ANDROID")
            // Pay clock value: epoch seconds plus cbTimeLimit, as text.
            json.put("_t", ((System.currentTimeMillis() / 1000) + cbTimeLimit).toString())
            json.put("equ", (Build.MODEL ?: "Android").let { if (JSCS_DateManager.instance.ispad) "iPad_$it" else it })
            JSCS_DateManager.instance.localUser?.let { json.put("uid", it.getString("uid")) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        RequestTool.getParsWithToken(json)
        // As in the API builder, salt leaves json only after the token step.
        json.remove("salt")
        val token = json.getString("token")
        val parsStr = RequestTool.getRequestUrl(url, json)
        return Result(paramsStr = parsStr, token = token)
    }



    /**
     * Same steps and order as getPayRequestUrl with the user appid and salt; _t uses
     * userTimeLimit, and the reply is decrypted with UserAES_Tool.
     */
    private fun getUserRequestUrl(url: String, json: JSONObject): AppRequest.Result {
        try {
            json.put("appid", "YOUR_USER_APP_ID")
            json.put("version", "4.1.1")
            json.put("salt", "YOUR_USER_SALT")
            json.put("sys", Build.VERSION.RELEASE)
            json.put("device", "ANDROID")
            // User clock value: epoch seconds plus userTimeLimit, as text.
            json.put("_t", ((System.currentTimeMillis() / 1000) + userTimeLimit).toString())
            json.put("equ", (Build.MODEL ?: "Android").let { if (JSCS_DateManager.instance.ispad) "iPad_$it" else it })
            JSCS_DateManager.instance.localUser?.let { json.put("uid", it.getString("uid")) }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        RequestTool.getParsWithToken(json)
        // salt is removed after the token step, as in the other two builders.
        json.remove("salt")
        val token = json.getString("token")
        val parsStr = RequestTool.getRequestUrl(url, json)
        return Result(paramsStr = parsStr, token = token)
    }


    /**
     * Requests the API clock on the current API_DOMAIN and leaves the reply to SyncTimeCallback,
     * which gets the URL, this instance and mi; the retry chains above continue only through mi's
     * resultData or onFailure.
     */
    fun syncTime(mi: MyInterface?) {
        // A bare path with no parameters or token, so syncing does not depend on the offset it is
        // meant to correct.
        val url = API_DOMAIN + syncTimeUrl
        println(url)
        ServiceClient.getService().test(url).enqueue(SyncTimeCallback(url, this,mi))
    }


    /**
     * Pay clock sync on the current PAY_DOMAIN, handled by SyncPayTimeCallback; used by the
     * pay-domain requests.
     */
    fun syncPayTime(mi: MyInterface?) {
        val url = "$PAY_DOMAIN/timestamp"
        println(url)
        ServiceClient.getService().test(url).enqueue(SyncPayTimeCallback(url, this,mi))
    }


    /**
     * User clock sync on the current USER_DOMAIN, handled by SyncUserTimeCallback; used by
     * versionInfo and appConfig.
     */
    fun syncUserTime(mi: MyInterface?) {
        val url = "$USER_DOMAIN/timestamp"
        println(url)
        ServiceClient.getService().test(url).enqueue(SyncUserTimeCallback(url, this,mi))
    }




    /**
     * Returns false only when the reply has a code equal to 701; a reply without code, including
     * the empty object from a failed decrypt, counts as fresh. A code that getInt cannot read as
     * an int throws JSONException inside the Retrofit callback.
     */
    fun checkTime(json: JSONObject): Boolean {
        return if (!json.has("code")) true else json.getInt("code") != 701
    }

    /**
     * URL-decodes the body as UTF-8, decrypts it with AES_Tool using this request's token as key
     * and parses the result as JSON. Any exception in any step yields an empty JSONObject instead,
     * so callers see failures only as missing fields.
     */
    private fun decodeByStr(encoded: String, key: String): JSONObject {
        return try {
            val md5Encoded = URLDecoder.decode(encoded, "UTF-8")
            val aes = AES_Tool()
            // The key must be the token from the same builder call that made this request.
            val decoded = aes.decrypt(md5Encoded, key)
            JSONObject(decoded)
        } catch (e: Exception) {
            // Swallowing the error means a wrong key or a broken body reaches callers as {}.
            JSONObject()
        }

    }



    /**
     * Same three steps as decodeByStr with PayAES_Tool, for replies to requests built by
     * getPayRequestUrl.
     */
    private fun payDecodeByStr(encoded: String, key: String): JSONObject {
        return try {
            val md5Encoded = URLDecoder.decode(encoded, "UTF-8")
            val aes = PayAES_Tool()
            val decoded = aes.decrypt(md5Encoded, key)
            JSONObject(decoded)
        } catch (e: Exception) {
            // An empty object again, so a failed pay decrypt is passed to resultData as success
            // with no fields.
            JSONObject()
        }

    }




    /**
     * Same three steps with UserAES_Tool, for replies to requests built by getUserRequestUrl.
     */
    private fun userDecodeByStr(encoded: String, key: String): JSONObject {
        return try {
            val md5Encoded = URLDecoder.decode(encoded, "UTF-8")
            val aes = UserAES_Tool()
            val decoded = aes.decrypt(md5Encoded, key)
            JSONObject(decoded)
        } catch (e: Exception) {
            // As with the other decoders, any exception becomes an empty object.
            JSONObject()
        }

    }





    /**
     * One flag per host below, public and not read by this class; FirstSyncTimeCallback receives
     * this instance along with the host it probed.
     */
    var apiMain = false
    var apiAssistant = false
    var cbMain = false
    var cbAssistant = false
    var userMain = false
    var userAssistant = false

    /**
     * Main and backup API hosts; API_DOMAIN starts as the main one and firstSyncTime probes both.
     */
    var apiMainHost = "http://api-main.example"
    var apiAssistantHost = "http://api-backup.example"

    /**
     * Main and backup pay hosts, probed with host type 2.
     */
    var payMainHost = "http://pay-main.example"
    var payAssistantHost = "http://pay-backup.example"

    /**
     * Main and backup user hosts, probed with host type 3.
     */
    var userMainHost = "http://user-main.example"
    var userAssistantHost = "http://user-backup.example"

    /**
     * Public flags not read by the code here.
     */
    var isFirstApi = true
    var isFirstPay = true

    /**
     * Lazy, so the data manager's preferences are read on first use in getSpeedLists, not when the
     * singleton is built.
     */
    private val preferences: SharedPreferencesUtils by lazy { JSCS_DateManager.instance.preferences }

    /**
     * Private and null until the init block sets it; only the web getters read it.
     */
    private var WEB_DOMAIN: String? = null
    /**
     * Current API domain; public and read at each call, so pointing it at apiAssistantHost moves
     * all later API requests and syncTime there.
     */
    var API_DOMAIN: String? = null
    var PAY_DOMAIN: String? = null
    var USER_DOMAIN: String? = null

    /**
     * Declared after every field above, so the hosts already hold their values when it runs;
     * placed higher, it would read null hosts. API_DOMAIN is still null at this point, so the
     * branch runs on every construction.
     */
    init {
        if (API_DOMAIN == null) {
            WEB_DOMAIN = "http://web.example"
            API_DOMAIN = apiMainHost
            PAY_DOMAIN = payMainHost
            USER_DOMAIN = userMainHost
            // The probes run on the main thread in a global coroutine, so the constructor returns
            // before any is sent; the six enqueues are spread over 5 × 200 = 1000 ms.
            GlobalScope.launch(Dispatchers.Main){
                // hostType 1 marks an API host, 2 a pay host and 3 a user host, which decides the
                // clock path in firstSyncTime.
                firstSyncTime(apiMainHost,1)
                delay(200)
                firstSyncTime(apiAssistantHost,1)
                delay(200)
                firstSyncTime(payMainHost,2)
                delay(200)
                firstSyncTime(payAssistantHost,2)
                delay(200)
                firstSyncTime(userMainHost,3)
                delay(200)
                firstSyncTime(userAssistantHost,3)
            }
        }
    }

    /**
     * Builds the clock URL for the given host rather than the current domain, so backups are
     * probed while the main host stays in use; FirstSyncTimeCallback gets the URL, hostType, this
     * instance and the host.
     */
    private fun firstSyncTime(host:String,hostType:Int) {
        var syncUrl = host + syncTimeUrl
        // Types 2 and 3 use /timestamp; type 1 and any other value keep the API clock path.
        if (hostType==2||hostType==3){
            syncUrl = "$host/timestamp"
        }
        println(syncUrl)
        ServiceClient.getService().test(syncUrl).enqueue(FirstSyncTimeCallback(syncUrl, hostType,this,host))
    }

}
