/*
 * Holds the app's shared session state: the device id, the logged-in user, node lists, the
 * selected node and routing mode, ping results and local config. Construction loads all of it from
 * SharedPreferencesUtils as JSON strings. Server callbacks from AppRequest then update the fields,
 * write them back and notify at most one listener of each kind. All callers share one instance,
 * built on first access to `instance`, which must come after App.myApplication is set, because
 * `preferences` dereferences it with `!!`. Ping threads write their delays into `pingResultObj`
 * under a lock and persist the whole map each time.
 */
package com.seltetix.io.utils

import android.os.Handler
import android.text.TextUtils

import com.seltetix.io.App
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.modelArr

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class JSCS_DateManager {

    /**
     * Created on first use, which is inside init, so a null App.myApplication makes construction
     * throw.
     */
    val preferences: SharedPreferencesUtils by lazy { SharedPreferencesUtils(App.myApplication!!) }

    /**
     * Device id, read from preferences and generated and stored only when none was saved.
     */
    var uin: String? = null
        private set
    val ispad = UUIDS.isPad(App.myApplication)
    /**
     * Maps node id to a delay string. It is filled by startPing threads and restored from
     * preferences in init.
     */
    var pingResultObj = JSONObject()
        private set
    var localUser: JSONObject? = null
    var uid: String? = null
        private set
    /**
     * checkNodeInfo reads this as an array of node arrays: group 0 is the default group, and group
     * 1 is used for users with viptype 2.
     */
    var speedLists: JSONArray? = null
    var speedInfo: JSONObject? = null
        private set
    /**
     * Parsed in init. getShareInfo, getFirstStartString and getRatePing read its "share_info",
     * "new_user_tips" and "pingrat" keys.
     */
    lateinit var localConfog: JSONObject

    var selectMode: JSONObject? = null
        private set
    var promoCount = 0
    var isInstallQQ = false
    var isInstallWX = false
    /**
     * Set after the first successful refreshSpeedList, so the VIP nodes are pinged once per
     * instance.
     */
    var isPingl = false


    var speedChange: SpeedChangeInterface? = null
        private set
    var speedListChange: speedListChangeInteface? = null
        private set
    var userChange: userChangeInterface? = null
        private set

    /**
     * Each setter keeps a single listener, and a later call replaces the earlier one.
     */
    fun setSpeedListChangeListener(listen: speedListChangeInteface?) {
        speedListChange = listen
    }
    fun setSpeedchangeListener(listen: SpeedChangeInterface) {
        speedChange = listen
    }

    fun setUserChangeListener(listen: userChangeInterface) {
        userChange = listen
    }

    private object SingletonHolder {
        val holder = JSCS_DateManager()
    }


    /**
     * The device id is settled first, then the saved user, node list, node, mode, config and ping
     * map, in that order. A stored string that is not valid JSON makes the constructor throw.
     */
    init {
        uin = preferences.uuid
        if (uin == null) {
            uin = UUIDS.getUniqueId(App.myApplication)
            preferences.uuid = uin
        }
        AppRequest.getInstance()
        var userinfo = preferences.userinfo
        if (!TextUtils.isEmpty(userinfo)){
            localUser = JSONObject(userinfo)
            uid = localUser!!.getString("uid")
            // Handler() binds to the constructing thread's Looper, so that thread needs one. The
            // promo count is fetched one second later.
            Handler().postDelayed({checkPromoCount()},1000)
        }


        val speedList = preferences.speedList
        if (speedList != null && !speedList.isBlank()){
            speedLists = JSONArray(speedList)
        }
        var speedInfoStr = preferences.currentSpeedInfo
        if (speedInfoStr != null && !speedInfoStr.isBlank()) {
            speedInfo = JSONObject(speedInfoStr)
        }
        var modeinfo = preferences.currentModeInfo
        if (modeinfo != null && modeinfo.length > 0) {
            selectMode = JSONObject(modeinfo)
        }
        localConfog = JSONObject(preferences.localconfig)
        // The ping map is parsed only when a string was stored. Otherwise it stays the empty
        // object.
        if (preferences.pingrateObj is String)
            pingResultObj = JSONObject(preferences.pingrateObj)
    }

    /**
     * Saves the user first so that later reads see it, then resets the mode if none is set, picks
     * a default node and fetches the promo count and global notice.
     */
    fun createUser(userinfo: JSONObject) {
        preferences.userinfo = userinfo.toString()
        localUser = userinfo
        uid = userinfo.getString("uid")
        checkPromoCount()
        checkModeInfo()
        checkNodeInfo()
        getGlobalNotice()
    }

    /**
     * On code 200 it pings every "vip" node once, re-validates the selected node against "list",
     * and then passes the raw data to the list listener. Failures are ignored.
     */
    fun refreshSpeedList() {
        AppRequest.getInstance().getSpeedLists(0,object : MyInterface{
            override fun resultDatas(data: JSONObject) {
                if (data.has("code") && data.getInt("code") == 200) {
                    val res = data.getJSONObject("data")

                    if (!isPingl){
                        isPingl = true
                        val array = res.getJSONArray("vip")
                        var i = 0
                        // The loop ends after the last element, and an empty array is skipped by
                        // the while condition.
                        while (i < array.length()){
                            startPing(array.getJSONObject(i))
                            if (i == array.length() -1)
                                break
                            i++
                        }
                        checkNodeInfo()
                    }

                    recheckSpeedLists(res)
                    speedListChange?.speedListChange(res)
                }
            }

            override fun onFaile(obj: JSONObject?) {
            }
        })
    }

    fun getLastSpeedInfo():String {
       return  preferences.lastSpeedInfoStr!!
    }

    /**
     * Mode type 0 or no mode gives "china-list". Any other type gives "bypass-lan", and a mode
     * without "type" throws JSONException.
     */
    fun getRouter():String {
        if (selectMode == null)
            return "china-list"
        val type = if (selectMode != null) selectMode!!.getInt("type") else null
        if (type != null && type == 0)
            return "china-list"
        else
            return "bypass-lan"
    }

    fun getShareInfo():JSONObject{
      return  localConfog.getJSONObject("share_info")
    }

    /**
     * Keeps the current node if its id appears in any group of "list". Otherwise it falls back to
     * "default_id". For example, with current id "5" and list [[{id:"3"}],[{id:"5"}]], the match
     * is in group 1 and nothing changes. With no logged-in user nothing is checked.
     */
    fun recheckSpeedLists(datas: JSONObject) {
        if(localUser == null) return
        if (!datas.has("list")) return
        val lists = datas.getJSONArray("list")
        if (speedInfo == null) {
            getNormalSpeed(datas)
            return
        }

        val id = speedInfo!!.getString("id")
        var iscanRun = false
        var i = 0
        while (i < lists.length()) {
            val r = lists.getJSONArray(i)
            var j = 0
            while (j < r.length()) {
                val obj = r.getJSONObject(j)
                if (obj.getString("id") == id) {
                    iscanRun = true
                    break
                }
                if (j == r.length() - 1)
                    break
                j++
            }
            if (iscanRun) {
                break
            }
            if (i == lists.length() - 1)
                break
            i++
        }

        if (!iscanRun) {
            getNormalSpeed(datas)
        }
    }

    /**
     * Applies the first entry in any group whose id equals "default_id", through changeSpeedInfo.
     * If nothing matches, speedInfo is left as it was. A missing key raises JSONException, which
     * is not an IOException and so reaches the caller.
     */
    fun getNormalSpeed(datas: JSONObject) {
        try {
            val nId = datas.getJSONArray("list")
            val defaultId = datas.getString("default_id")
            var i = 0
            while (i < nId.length()) {
                val r = nId.getJSONArray(i)
                var j = 0
                while (j < r.length()) {
                    val obj = r.getJSONObject(j)
                    val id = obj.getString("id")
                    if (id == defaultId) {
                        changeSpeedInfo(obj)
                        return
                    }
                    if (j == r.length() - 1)
                        break
                    j++
                }
                if (i == nId.length() - 1) {
                    return
                }
                i++
            }
        } catch (e: IOException) {
            return
        }

    }

    /**
     * A code-200 reply passes its "data" object to the listener, or an empty object when "data" is
     * absent or not an object. Other replies are dropped.
     */
    fun getGlobalNotice() {
        AppRequest.getInstance().getGlobalNotice(0,object : MyInterface{
            override fun resultDatas(data: JSONObject) {
                if (data.has("code") && data.getInt("code") == 200){
                    if (data.has("data") && data.get("data") is JSONObject){
                        speedChange?.globalNoticeChange(data.getJSONObject("data"))
                    }else{
                        speedChange?.globalNoticeChange(JSONObject())
                    }
                }
            }

            override fun onFaile(obj: JSONObject?) {
            }

        })
    }


    /**
     * Returns the new-user tip once, when the account's "addtime" is under 86400 seconds old and
     * the flag is unset. For example, addtime 1000 seconds ago gives t=1000, so the tip is
     * returned and the flag is set, and later calls return "".
     */
    fun getFirstStartString():String {
        if(uid == null) return ""
        if (!preferences.isNewUser){
            val t:Long = System.currentTimeMillis()/1000 - localUser!!.getInt("addtime")
            if (t < 60*60*24){
                preferences.isNewUser = true
                return localConfog.getString("new_user_tips")
            }
        }
       return ""
    }

    fun refreshUser() {
        if(uid == null) return
        // On code 200 it replaces localUser, notifies the user listener first if one is set,
        // reruns the mode and node checks with the new viptype, and then persists the user.
        AppRequest.getInstance().refreshUserByid(uid!!, 0, object :MyInterface{
            override fun resultDatas(obj: JSONObject) {
                if (obj.has("code") && obj.getInt("code") == 200){
                    try {
                        localUser = obj.getJSONObject("data")

                        if (userChange == null){
                            checkModeInfo()
                            checkNodeInfo()
                            preferences.userinfo = localUser.toString()
                        }else{
                            userChange!!.userChange(localUser!!)
                            checkModeInfo()
                            checkNodeInfo()
                            preferences.userinfo = localUser.toString()
                        }
                    }catch (e: KotlinNullPointerException){
                        return
                    }
                }
            }

            override fun onFaile(obj: JSONObject?) {
            }

        })
    }

    /**
     * promoCount becomes the length of the reply's "data" array. It stays unchanged on failure.
     */
    fun checkPromoCount() {
        if(uid == null) return
        AppRequest.getInstance().userGetPromoList(0,object : MyInterface{
            override fun resultDatas(obj: JSONObject) {
                try {
                    promoCount = obj.getJSONArray("data").length()
                }catch (e:KotlinNullPointerException){
                    return
                }

            }

            override fun onFaile(obj: JSONObject?) {
            }

        })
    }

    /**
     * With no mode selected it switches to mode 0. Otherwise it only reads "type", which throws if
     * the key is absent.
     */
    fun checkModeInfo() {
        if (selectMode == null) {
            resetMode()
            return
        }
        selectMode!!.getInt("type")

    }


    /**
     * With no node selected, it picks the first node of group 1 for viptype 2 and of group 0
     * otherwise. A selected node with charge_type 2 is replaced by group 0's first node when the
     * user is not viptype 2. Unlike changeSpeedInfo, these assignments are not written to
     * preferences.
     */
    fun checkNodeInfo() {
        if (speedLists == null) return
        if (speedInfo == null) {
            if (localUser != null) {

                val viptype = localUser?.getInt("viptype")
                if (viptype == 2) {
                    speedInfo = speedLists!!.getJSONArray(1).getJSONObject(0)
                } else {
                    speedInfo = speedLists!!.getJSONArray(0).getJSONObject(0)
                }

                if (speedChange != null)
                speedChange!!.speedChange(speedInfo!!)
            } else {
                // 未登录默认线路
                speedInfo = speedLists!!.getJSONArray(0).getJSONObject(0)
                if (speedChange != null)
                 speedChange!!.speedChange(speedInfo!!)
            }
        } else {
            //用户在试用线路，不是高级用户转为普通
            if (speedInfo!!.getInt("charge_type") == 2) {
                if (localUser!!.getInt("viptype") != 2) {
                    speedInfo = speedLists!!.getJSONArray(0).getJSONObject(0)
                    if (speedChange != null)
                     speedChange!!.speedChange(speedInfo!!)

                }
            }
        }
    }

    /**
     * Runs one background thread per node. The stored value is default_delay plus the scaled ping.
     * For example, with default_delay 20, a ping of "80" and pingrat [{max:100,rat:0.5}], 20+40
     * stores "60". Nodes without "default_delay" are pinged but not stored, and any other
     * exception ends the thread silently.
     */
    fun startPing(nodeObj: JSONObject) {
        object : Thread() {
            override fun run() {
                try {
                    var res = PingTool.startPing(nodeObj.getString("enhost"))
                    if (!nodeObj.has("default_delay"))
                        return
                    var defaultD = 100
                    try {
                        defaultD = nodeObj.getInt("default_delay")
                    } catch (e1: JSONException) {
                    }
                    var delayTime = 300
                    try {
                        // Ping output that is not an integer is treated as 300 ms.
                        delayTime = Integer.parseInt(res)
                    } catch (e1: NumberFormatException) {
                    }
                    try {
                        res = (defaultD + getRatePing(delayTime)).toString()
                    } catch (e1: JSONException) {
                        // If the "pingrat" lookup fails, the raw ping output is kept when the node
                        // already has a result. Otherwise "300" is stored.
                        if (!pingResultObj.has(nodeObj.getString("id"))) {
                            res = "300"
                        }
                    }
                    // One ping thread per node: the shared map is written and saved one at a time.
                    synchronized(pingResultObj) {
                        pingResultObj.put(nodeObj.getString("id"), res)

                        if (pingResultObj is JSONObject)
                            preferences.pingrateObj = pingResultObj.toString()
                    }
                } catch (e: Exception) {
                    return
                }
            }
        }.start()
    }

    /**
     * Scans the tiers in order and scales by the first tier whose "max" exceeds the delay,
     * truncating the result. For example, 250 with [{max:100,rat:0.5},{max:300,rat:0.8}] gives
     * 200. When no tier matches, the delay is returned unchanged.
     */
    fun getRatePing(i:Int):Int{
        val array = localConfog!!.getJSONArray("pingrat")
        var j = 0
        if (array.length()>0){
            while (j < array.length()){
                val obj = array.getJSONObject(j)
                if (i.toDouble()< obj.getDouble("max")){
                    val k = i*obj.getDouble("rat");
                    val s = "最终pingmax"+k.toInt()
                    println(s)
                    return  k.toInt()
                }
                if (j==array.length()-1)
                    break
                j++
            }
        }
        return i
    }

    fun resetMode() {
        changeModeInfo(0)
    }


    /**
     * The id indexes modelArr, and an out-of-range id throws JSONException. The chosen mode is
     * persisted before the listener is told.
     */
    fun changeModeInfo(id: Int) {
        selectMode = modelArr.getJSONObject(id)
        preferences.currentModeInfo = selectMode.toString()
        if (speedChange != null)
         speedChange!!.modeChange(selectMode!!)
    }


    /**
     * A node counts as the same when its id and charge_type strings, joined together, are equal.
     * For example, id "12" with charge "2" gives "122", while charge "1" gives "121", so the node
     * is replaced, persisted and announced.
     */
    fun changeSpeedInfo(info: JSONObject) {
        if (speedInfo != null) {
            if (speedInfo!!.getString("id") + speedInfo!!.getString("charge_type") == info.getString(
                    "id"
                ) + info.getString("charge_type")
            ) {
                return
            }
        }
        speedInfo = info
        preferences.currentSpeedInfo = speedInfo.toString()
        try {
            if (speedChange != null)
             speedChange!!.speedChange(speedInfo!!)
        } catch (e: IOException) {
            return
        }

    }


    /**
     * Receives mode changes, selected-node changes and global notice data.
     */
    interface SpeedChangeInterface {
        fun modeChange(mode: JSONObject)
        fun speedChange(speedInfo: JSONObject)
        fun globalNoticeChange(data: JSONObject)
    }

    interface userChangeInterface{
        fun userChange(user:JSONObject)
    }

    interface speedListChangeInteface{
        fun speedListChange(speeds: JSONObject)
    }

    /**
     * The holder object is initialised on first access to `instance`. Java callers reach it
     * through sharedInstance().
     */
    companion object {
        @JvmName("sharedInstance") fun getInstance() = instance
        val instance: JSCS_DateManager
            get() = SingletonHolder.holder
    }


}
