/*
 * Runs the home screen of a connection app. It logs the user in or reuses a stored user, shows
 * membership status and tip badges, starts or stops the service for the selected node and mode,
 * and shows update prompts, notices and a share popup. Data arrives through AppRequest callbacks
 * and through listeners registered on JSCS_DateManager, which call speedChange, modeChange,
 * globalChange and userInfoChange to refresh the views. Connection state arrives as EventStatus on
 * the EventBus and is kept in currentState, which decides whether the button connects, stops or
 * restarts the service. The fragment registers with EventBus in onViewCreated and unregisters in
 * onDestroyView, so events reach it only while its view exists.
 */
package com.seltetix.io

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.ClipboardManager
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.afollestad.materialdialogs.MaterialDialog
import com.seltetix.io.utils.AnimationUtils
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.Utils.MyInterface
import com.seltetix.io.base.BaseFragment
import com.seltetix.io.base.DensityUtil
import com.seltetix.io.bg.BaseService
import com.seltetix.share.share.ShareObject
import com.seltetix.share.share.SharePlat
import com.seltetix.share.share.ShareUtils
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.home_fragment.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import razerdp.basepopup.QuickPopupBuilder
import razerdp.basepopup.QuickPopupConfig
import razerdp.widget.QuickPopup

class HomeFragment : BaseFragment() {

   /**
    * Node last recorded by speedChange. Comparing its id plus charge_type with the current
    * selection decides whether a live connection must be restarted.
    */
   private var temSelectNodeinfo: JSONObject? = null
   /**
    * Mirrors the last EventStatus through changeState. Every state is stored, and the connect
    * button, getEnInfo, speedChange and modeChange all read it.
    */
   var currentState: BaseService.State = BaseService.State.Idle
       private set
   /**
    * Server data from the last successful connect request in getEnInfo. modeChange reconnects with
    * it and reloads it from JSCS_DateManager while it is still null.
    */
   var lastSpeedInfo: JSONObject? = null

    companion object {
        fun newInstance() = HomeFragment()
    }

    override fun getLayout(): Int {
        return R.layout.home_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs first, so the QQ and WeChat install flags are set before shareWx reads them.
        checkInstall(context!!)
        // Seeded before the speedChange call below, so that call compares the stored node with
        // itself and finds no change instead of only recording it.
        temSelectNodeinfo =
            JSCS_DateManager.instance.speedInfo
        AppRequest.instance?.testReq()
        initUser()
        setupview()
        // Called once here to fill the node and mode labels. While currentState is still Idle,
        // neither call stops or restarts the service.
        speedChange()
        modeChange()
        EventBus.getDefault().register(this)
        // The node and mode handlers ignore their payload and read the current values back from
        // JSCS_DateManager. Only the notice payload is passed on, to globalChange.
        JSCS_DateManager.instance.setSpeedchangeListener(
            object : JSCS_DateManager.SpeedChangeInterface {
                override fun speedChange(data: JSONObject) {
                    this@HomeFragment.speedChange()
                }

                override fun modeChange(data: JSONObject) {
                    this@HomeFragment.modeChange()
                }

                override fun globalNoticeChange(data: JSONObject) {
                    this@HomeFragment.globalChange(data)
                }

            })
        JSCS_DateManager.instance.setUserChangeListener(
            object : JSCS_DateManager.userChangeInterface {
                override fun userChange(data: JSONObject) {
                    this@HomeFragment.userInfoChange()
                }
            })

        // With no node selected, a tap sends the user to the node list. Otherwise it connects,
        // unless currentState is Connected, in which case it only stops the service.
        connectbutton.setOnClickListener {
            val datas : JSONObject? = JSCS_DateManager.instance.speedInfo
            if (datas == null){
                Toast.makeText(context,"请先选择加速节点",Toast.LENGTH_SHORT).show()
                this.toSelectNode()
            }else{
                if (currentState != BaseService.State.Connected) {
                    this@HomeFragment.getEnInfo()
                }else{
                    Core.stopService()
                }
            }
        }
        shareimage.setOnClickListener { showShareDialog() }
        checkUpdate()
    }

    /**
     * Asks the server for version info and decides whether to prompt. A forced update always
     * shows. An optional one shows only when the snooze time stored for that version is more than
     * seven days old. MMKV's decodeLong returns 0 for a missing key, so a version that was never
     * snoozed shows at once. Example: snoozed at 1,000,000 s, the prompt returns once now minus
     * 604,800 exceeds 1,000,000. A null kv makes the !! throw, and the inner catch then shows the
     * dialog. Malformed responses end in the outer catch and show nothing.
     */
    private fun checkUpdate() {
        AppRequest.instance?.versionInfo(0, object : MyInterface {
            override fun resultDatas(data: JSONObject) {
                if (!data.has("code") || data.getInt("code") != 200) return
                try {
                    val info = data.get("data") as? JSONObject
                    if (info != null) {
                        if (info.getBoolean("force")) {
                            showUpdate(info)
                        } else {
                            val kv = MMKV.defaultMMKV()
                            try {
                                val verlong = kv?.decodeLong(info.getString("version") + "_jsversion")
                                // Seven days in seconds (3600 * 24 * 7 = 604,800) back from now.
                                // The snooze value is also in seconds and is written by the
                                // neutral button in showUpdate.
                                val cTime = System.currentTimeMillis() / 1000 - 3600 * 24 * 7
                                if (verlong!! < cTime) {
                                    showUpdate(info)
                                }
                            } catch (e: Exception) {
                                showUpdate(info)
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onFaile(data: JSONObject?) {

            }
        })
    }

    /**
     * Copies s through the legacy android.text.ClipboardManager. It returns without doing anything
     * when the fragment is detached or s is null. z controls only the confirmation toast.
     */
    private fun fuzhi(s: String?, z: Boolean) {
        context ?: return
        s ?: return
        (context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text = s
        if (z) Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()

    }

    /**
     * Builds an update dialog from title, content and up to two entries of urls, which become the
     * positive and negative buttons. Each button opens its url in a browser. When no activity can
     * handle the url, it copies the url and tells the user by toast to paste it into a browser. An
     * optional update also gets a "later" button that stores the current time in seconds under
     * version + "_jsversion", the key checkUpdate reads. A JSON error anywhere aborts without
     * showing a dialog.
     */
    private fun showUpdate(data:JSONObject) {
        try {
            val isForce = data.getBoolean("force")
            val builder = AlertDialog.Builder(context!!)
            builder.setMessage(data.getString("content"))
            builder.setTitle(data.getString("title"))
            val l = data.getJSONArray("urls").length()
            if (l > 0){
                val tjson = data.getJSONArray("urls").getJSONObject(0)
                builder.setPositiveButton(
                    tjson.getString("name")
                ) { dialogInterface: DialogInterface?, i: Int ->
                    try {
                        val uri = Uri.parse(tjson.getString("url"))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        fuzhi(tjson.getString("url"), false)
                        Toast.makeText(context, "跳转失败,下载地址已复制，请手动打开浏览器粘贴地址后访问", Toast.LENGTH_SHORT).show()
                    }
                    // Dialog buttons close the dialog after the click, so showing it again keeps a
                    // forced update on screen whichever button is pressed.
                    if (isForce) showUpdate(data)
                }
            }
            if (l > 1){
                val tjson = data.getJSONArray("urls").getJSONObject(1)
                builder.setNegativeButton(
                    tjson.getString("name")
                ) { dialogInterface: DialogInterface?, i: Int ->
                    try {
                        val uri = Uri.parse(tjson.getString("url"))
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        fuzhi(tjson.getString("url"), false)
                        Toast.makeText(context, "跳转失败,下载地址已复制，请手动打开浏览器粘贴地址后访问", Toast.LENGTH_SHORT).show()
                    }
                    if (isForce) showUpdate(data)
                }
            }

            // Only optional updates can be snoozed. The stored value is seconds, which matches the
            // comparison in checkUpdate.
            if (!isForce) builder.setNeutralButton("以后再说") { dialogInterface: DialogInterface?, i: Int ->
                val kv = MMKV.defaultMMKV()
                val timeStamp = System.currentTimeMillis()
                val longv = timeStamp / 1000
                kv?.encode(data.getString("version") + "_jsversion", longv)
            }
            // Blocks back-press and outside taps, so the dialog is left only through its buttons.
            builder.setCancelable(false)
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {

        }
    }

    /**
     * Built on the first showShareDialog and reused afterwards. Its click handlers read it back
     * through !!, which holds because they can only fire after build has returned and the field is
     * set.
     */
    var sharePop : QuickPopup? = null
        private set

    /**
     * Each share option passes its SharePlat and the popup to shareWx. The close control only
     * dismisses the popup.
     */
    private fun showShareDialog() {
        if (sharePop == null) {
            sharePop = QuickPopupBuilder.with(context).contentView(R.layout.layout_custom_dialog)
                .config(QuickPopupConfig().gravity(Gravity.CENTER).fadeInAndOut(true)
                    .withClick(R.id.mTvMoment, View.OnClickListener {
                        shareWx(sharePop!!,SharePlat.WXMOMENT)
                    }).withClick(R.id.mTvQZone, View.OnClickListener {
                        shareWx(sharePop!!,SharePlat.QZONE)
                    }).withClick(R.id.mTvSina, View.OnClickListener {
                        shareWx(sharePop!!,SharePlat.SINA)
                    }).withClick(R.id.mIvClose, View.OnClickListener {
                        sharePop!!.dismiss();
                    })
                ).build()
        }
        sharePop!!.showPopupWindow()
    }

    /**
     * Builds a ShareObject from the share-info section for the platform: "qq" for QQ and QZONE,
     * "weixin" for WECHAT and WXMOMENT, "weibo" for SINA. A share_type of "url" gives a link share
     * from title, content and share_url. Any other type gives an image share from share_img.url.
     * QQ and WeChat targets stop with a toast when checkInstall found no client. The popup offers
     * only WXMOMENT, QZONE and SINA.
     */
    private fun shareWx(popup:QuickPopup,plat: SharePlat){
        val shareinfo = JSCS_DateManager.instance.getShareInfo()
        val shareObj: ShareObject?
        when (plat) {
            SharePlat.QQ,SharePlat.QZONE ->
            {
                // Reads the flag checkInstall set in onViewCreated. Both QQ and QZONE need the QQ
                // client.
                if(!JSCS_DateManager.instance.isInstallQQ) {
                    Toast.makeText(context,"没有检测到QQ客户端",Toast.LENGTH_SHORT).show()
                    return
                }
                val curinfo = shareinfo.getJSONObject("qq")
                if (curinfo.getString("share_type") == "url") {
                    val shareTitle = curinfo.getString("title")
                    val shareUrl = curinfo.getString("share_url")
                    val shareDesk = curinfo.getString("content")
                    shareObj = ShareObject("https://www.app-site.example/assets/front/img/logo.png", shareTitle, shareDesk, "", shareUrl)
                }else{
                    val shareImgUrl = curinfo.getJSONObject("share_img").getString("url")
                    shareObj = ShareObject("https://www.app-site.example/assets/front/img/logo.png", "", "", shareImgUrl, "")
                }
            }
            SharePlat.WECHAT,SharePlat.WXMOMENT ->
            {
                if(!JSCS_DateManager.instance.isInstallWX) {
                    Toast.makeText(context,"没有检测到微信客户端",Toast.LENGTH_SHORT).show()
                    return
                }
                val curinfo = shareinfo.getJSONObject("weixin")
                if (curinfo.getString("share_type") == "url") {
                    val shareTitle = curinfo.getString("title")
                    val shareUrl = curinfo.getString("share_url")
                    val shareDesk = curinfo.getString("content")
                    shareObj = ShareObject("", shareTitle, shareDesk, "", shareUrl)
                }else{
                    val shareImgUrl = curinfo.getJSONObject("share_img").getString("url")
                    shareObj = ShareObject("", "", "", shareImgUrl, "")
                }
            }
            SharePlat.SINA ->
            {
                val curinfo = shareinfo.getJSONObject("weibo")
                if (curinfo.getString("share_type") == "url") {
                val shareTitle = curinfo.getString("title")
                val shareUrl = curinfo.getString("share_url")
                val shareDesk = curinfo.getString("content")
                    shareObj = ShareObject("", shareTitle, shareDesk, "", shareUrl)
                }else{
                val shareImgUrl = curinfo.getJSONObject("share_img").getString("url")
                shareObj = ShareObject("", "", "", shareImgUrl, "")
                }
            }
            else -> shareObj = null
        }

        ShareUtils.shareToPlatForm(context!!,plat,shareObj!!,popup)

    }

    /**
     * Connects to the selected node. When currentState reports canStop, it stops the service and
     * calls itself again every 500 ms until the state changes through onEvent. Otherwise it sends
     * the node to startRequestApi. A 200 response is stored in preferences and lastSpeedInfo and
     * posted as EventConnectAction. A string msg is shown in a dialog. Any other answer, or a
     * failed request, shows a network-error toast, where duration 0 equals LENGTH_SHORT.
     */
    fun getEnInfo() {
        if(currentState.canStop){
            Core.stopService()
            val handler = Handler();
            // The delay gives the stop time to come back as an EventStatus. Without it, the retry
            // would see the same state again.
            handler.postDelayed( Runnable {
                kotlin.run {
                    this@HomeFragment.getEnInfo()
                }
            }, 500);
            Toast.makeText(context,"正在切换线路",Toast.LENGTH_SHORT).show()
        }else{
            AppRequest.instance?.startRequestApi(
                JSCS_DateManager.instance!!.speedInfo!!, 0,
                object : MyInterface {
                    override fun resultDatas(data: JSONObject) {
                        if (data.has("code") && data.getInt("code") == 200){
                            val jss = data.getJSONObject("data")
                            // Kept both as a preference string and in lastSpeedInfo, the field
                            // that modeChange reconnects with.
                            JSCS_DateManager.instance.preferences.lastSpeedInfoStr = jss.toString()
                            this@HomeFragment.lastSpeedInfo = jss
                            EventBus.getDefault().post(EventConnectAction(jss,false))
                        }else if(data.has("msg") && data.get("msg") is String){
                            val cm = data.getString("msg")
                            val builder = AlertDialog.Builder(context!!)
                            builder.setMessage(cm)
                            builder.setNeutralButton("知道了", null)
                            val dialog = builder.create()
                            dialog.show()
                            return
                        } else{
                            Toast.makeText(
                                this@HomeFragment.context,
                                "网络错误，请重试", 0
                            ).show()
                        }
                    }

                    override fun onFaile(data: JSONObject?) {
                        Toast.makeText(
                            this@HomeFragment.context,
                            "网络错误，请重试", 0
                        ).show()
                    }
                }
            )
        }

    }

    /**
     * Seconds timestamp checked by EvaDone. Calls within six seconds of it return early.
     */
    private var onEvaTime : Long = 0
    /**
     * Reports a completed review. On a 200 answer it stores "evaluation" = true in MMKV, refreshes
     * the user and the promo count, and thanks the user by toast.
     */
    fun EvaDone() {
        if (System.currentTimeMillis() / 1000 - onEvaTime < 6) {
            return
        }
        AppRequest.instance.userCommintComment(0, object : MyInterface {
            override fun resultDatas(data: JSONObject) {
                if (!data.has("code") || data.getInt("code") != 200) return
                MMKV.defaultMMKV().encode("evaluation", true)
                JSCS_DateManager.instance.refreshUser()
                JSCS_DateManager.instance.checkPromoCount()
                Toast.makeText(this@HomeFragment.context, "感谢您的评价", 0).show()
            }

            override fun onFaile(data: JSONObject?) {

            }
        })
    }

    /**
     * Shows the share icon with a repeating upward animation only when the server answers 200 with
     * data exactly true. Any other answer hides the icon, and a failed request leaves it as it
     * was. The null checks cover a callback that arrives after the view is gone.
     */
    fun checkCanShare() {
        AppRequest.instance.userCheckShare(0, object : MyInterface {
            override fun resultDatas(data: JSONObject) {
                if (data.has("code") && data.getInt("code") == 200
                    && data.has("data") && data.get("data") is Boolean
                    && data.getBoolean("data")
                ) {
                    if (this@HomeFragment.shareimage != null) {
                        this@HomeFragment.shareimage.visibility = View.VISIBLE
                        AnimationUtils.transUpAnimWithRepeat(
                            this@HomeFragment.shareimage,
                            50
                        )
                    }
                } else if (this@HomeFragment.shareimage != null) {
                    this@HomeFragment.shareimage.visibility = View.GONE
                }
            }

            override fun onFaile(data: JSONObject?) {

            }
        })

    }

    /**
     * isOnEva works as a one-shot flag. It is cleared before EvaDone, so a later resume does not
     * report the review again.
     */
    override fun onResume() {
        super.onResume()
        if (isOnEva) {
            isOnEva = false
            EvaDone()
        }
    }
    private var isOnEva = false

    /**
     * Reached through onShareDone. Only a 200 answer with data true hides the share icon and
     * refreshes the user and promo count.
     */
    fun shareActionDone() {
        AppRequest.instance.userShareDoneRequest(0, object : MyInterface {
            override fun resultDatas(data: JSONObject) {
                if (data.has("code") && data.getInt("code") == 200) {
                    if ((data.has("data") && data.get("data") is Boolean
                            && data.getBoolean("data"))
                    ) {
                        this@HomeFragment.shareimage.visibility = View.GONE
                        JSCS_DateManager.instance.refreshUser()
                        JSCS_DateManager.instance.checkPromoCount()
                    }
                }

            }

            override fun onFaile(data: JSONObject?) {

            }
        })
    }

    /**
     * Fills the membership header from localUser's viptype: 0 shows expired, 1 standard, 2
     * premium. Each type takes its tips array from localConfog and hands it to resetToptips. Types
     * 1 and 2 also show the remaining time from getVipDate. Nothing happens until a user exists
     * and the header view is available.
     */
    fun userInfoChange(){
        if(JSCS_DateManager.instance.localUser != null && this.account_type_title != null){
            val cu = JSCS_DateManager.instance.localUser!!
            var tjs = JSONArray()
            when(cu.getInt("viptype")) {
                0 -> {
                    account_type_title.text = "会员已过期"
                    accountTypeImage.visibility = View.GONE
                    accountendlable.text = "您所购买的极速穿梭会员已过期，请续费后再使用，感谢您的支持！"
                    tjs = JSCS_DateManager.instance.localConfog!!.getJSONArray("free_top_tips")
                }
                1 -> {
                    account_type_title.text = "标准会员"
                    accountTypeImage.visibility = View.VISIBLE
                    accountTypeImage.setImageResource(R.drawable.ic_vip)
                    tjs =JSCS_DateManager.instance.localConfog!!.getJSONArray("vip_top_tips")
                    accountendlable.text = getVipDate()
                }
                2 -> {
                    account_type_title.text = "高级会员"
                    accountTypeImage.visibility = View.VISIBLE
                    accountTypeImage.setImageResource(R.drawable.ic_svip)
                    tjs = JSCS_DateManager.instance.localConfog!!.getJSONArray("svip_top_tips")
                    accountendlable.text = getVipDate()
                }
            }
            resetToptips(tjs)
        }
    }

    /**
     * Turns vipendtime, in seconds, into remaining years, months and days, using 365-day years and
     * 30-day months. Example: 400 days left is 34,560,000 s, which gives 1 year with 35 days over,
     * then 1 month and 5 days, shown as "1年 1个月 5天". Less than a full day left, or an end time
     * already passed, falls back to the one-day text.
     */
    fun getVipDate(): String {
        val cTime = System.currentTimeMillis() / 1000
        val cu =JSCS_DateManager.instance.localUser
        val vipendtime = cu!!.getInt("vipendtime")
        val l = vipendtime - cTime
        if(l > 0){
            val tMinus = l
            val year = (tMinus / (3600 * 24 * 365)).toInt()
            val month = (tMinus % (3600 * 24 * 365) / (3600 * 24 * 30)).toInt()
            val day =
                (tMinus % (3600 * 24 * 365) % (3600 * 24 * 30) / (3600 * 24)).toInt()

            var timeStr = ""
            if (year>0)
                timeStr += year.toString() + "年 "
            if (month>0)
                timeStr += month.toString() + "个月 "
            if (day>0)
                timeStr += day.toString() + "天"
            if (TextUtils.isEmpty(timeStr)){
                return "到期时间：1天"
            }else{
                return "剩余时间： " + timeStr
            }
        }else{
            return "到期时间：1天"
        }
    }

    /**
     * Fills badges from js by index. Entries 0 and 1 always fill statu_0 and statu_1, so js needs
     * at least two entries. statu_2 to statu_4 start hidden and are shown only when their index
     * exists. Each entry's text becomes the label, and its enable flag picks service_en or
     * service_un as the background.
     */
    fun resetToptips(js: JSONArray){
        statu_4.visibility = View.GONE
        statu_3.visibility = View.GONE
        statu_2.visibility = View.GONE
        if (js.length() > 4) {
            statu_4.visibility = View.VISIBLE
            statu_4.setText(js.getJSONObject(4).getString("text"))
            if (js.getJSONObject(4).getBoolean("enable")) {
                statu_4.setBackgroundResource(R.drawable.service_en)
            } else {
                statu_4.setBackgroundResource(R.drawable.service_un)
            }
        }
        if (js.length() > 3) {
            statu_3.visibility = View.VISIBLE
            statu_3.setText(js.getJSONObject(3).getString("text"))
            if (js.getJSONObject(3).getBoolean("enable")) {
                statu_3.setBackgroundResource(R.drawable.service_en)
            } else {
                statu_3.setBackgroundResource(R.drawable.service_un)
            }
        }
        if (js.length() > 2) {
            statu_2.visibility = View.VISIBLE
            statu_2.setText(js.getJSONObject(2).getString("text"))
            if (js.getJSONObject(2).getBoolean("enable")) {
                statu_2.setBackgroundResource(R.drawable.service_en)
            } else {
                statu_2.setBackgroundResource(R.drawable.service_un)
            }
        }
        statu_0.setText(js.getJSONObject(0).getString("text"))
        if (js.getJSONObject(0).getBoolean("enable")) {
            statu_0.setBackgroundResource(R.drawable.service_en)
        } else {
            statu_0.setBackgroundResource(R.drawable.service_un)
        }
        statu_1.setText(js.getJSONObject(1).getString("text"))
        if (js.getJSONObject(1).getBoolean("enable")) {
            statu_1.setBackgroundResource(R.drawable.service_en)
        } else {
            statu_1.setBackgroundResource(R.drawable.service_un)
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
       // Shows a welcome toast each time the page becomes visible, and only when the fragment is
       // attached.
       if (isVisibleToUser) context?.let { Toast.makeText(it, "欢迎使用极速穿梭", 0).show() }
    }

    /**
     * Reacts to a node selection. The first call only records the node. Later calls compare id
     * plus charge_type, so a change in either counts as a new node. On a change while Connected,
     * it stops the service and calls getEnInfo, which keeps retrying while currentState reports
     * canStop. The label is refreshed in every case.
     */
    fun speedChange(){
        if (temSelectNodeinfo == null){
            temSelectNodeinfo = JSCS_DateManager.instance.speedInfo
        }else{
            val c1 = temSelectNodeinfo!!.getString("id") + temSelectNodeinfo!!.getString("charge_type")
            val c2 = JSCS_DateManager.instance.speedInfo!!.getString("id")+ JSCS_DateManager.instance.speedInfo!!.getString("charge_type")
            if (c1 != c2) {
                temSelectNodeinfo = JSCS_DateManager.instance.speedInfo
                if(currentState == BaseService.State.Connected){
                    Core.stopService()
                    this.getEnInfo()
                }
            }
        }
        currentSpeedLable.text = JSCS_DateManager.instance.speedInfo?.getString("name")
    }
    /**
     * On a mode change while Connected, stops the service and 200 ms later posts
     * EventConnectAction with lastSpeedInfo, so the connection comes back under the new mode. When
     * this fragment has not connected yet, lastSpeedInfo is rebuilt from the JSON text
     * JSCS_DateManager returns.
     */
    fun modeChange(){

        if(currentState == BaseService.State.Connected){
            if (lastSpeedInfo == null){
                lastSpeedInfo = JSONObject(JSCS_DateManager.instance.getLastSpeedInfo())
            }
            Core.stopService()
            val handler = Handler();
            handler.postDelayed( Runnable {
                kotlin.run {
                    EventBus.getDefault().post(EventConnectAction(this@HomeFragment.lastSpeedInfo!!,false))
                }
            }, 200);
        }


        currentmodelLable.text = JSCS_DateManager.instance.selectMode?.getString("title")
    }
    /**
     * EventBus delivers on the main thread, so changeState can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventStatus) {
        changeState(event.constate)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShareDone(event: EventShareDone) {
        shareActionDone()
    }

    /**
     * Shows the notice bar only while now, in seconds, lies strictly between st and et and a title
     * exists. bgcolor 1 and 2 select their own boards, and any other value selects the third. A
     * tap opens a dialog built up front, with a details button that opens weburl in JsWebViewAct
     * when weburl is a non-empty string. A missing field ends in the catch and leaves the bar as
     * it was.
     */
    fun globalChange(data: JSONObject){
        try
        {
            val cTime = System.currentTimeMillis() / 1000
            val stime = data.getLong("st")
            val etime = data.getLong("et")
            if (stime < cTime && etime > cTime && data.has("title")){
                when (data.getInt("bgcolor")) {
                    1 -> {
                        noticeCell.setBackgroundResource(R.drawable.notice_board1)
                    }
                    2 -> {
                        noticeCell.setBackgroundResource(R.drawable.notice_board2)
                    }
                    else -> {
                        noticeCell.setBackgroundResource(R.drawable.notice_board3)
                    }
                }
                noticeCell.visibility = View.VISIBLE
                noticeLable.text = data.getString("desc")
                val dialog : AlertDialog
                if(data.get("weburl") is String && !TextUtils.isEmpty(data.getString("weburl"))){
                    val builder = AlertDialog.Builder(context!!)
                    builder.setMessage(data.getString("content"))
                    builder.setTitle(data.getString("title"))
                    builder.setNeutralButton("知道了", null)
                    builder.setNegativeButton(
                        "查看详情"
                    ) { dialogInterface: DialogInterface?, i: Int ->
                        JsWebViewAct.start(context!!,data.getString("title"),data.getString("weburl"))
                    }
                    dialog = builder.create()
                    }else{
                    val builder = AlertDialog.Builder(context!!)
                    builder.setMessage(data.getString("content"))
                    builder.setTitle(data.getString("title"))
                    builder.setNeutralButton("知道了", null)
                    dialog = builder.create()
                }
                // Each call replaces the click listener, so a tap always shows the dialog from the
                // latest notice.
                this.noticeCell.setOnClickListener() {
                    dialog.show()
                }

            }else{
                noticeCell.visibility = View.GONE
            }
        }catch (e: Exception){

        }

    }

    /**
     * Stores every state, but only Connected and Stopped restyle the button and slide statuImage
     * 80 dp left or back. Intermediate states keep the previous look.
     */
    fun changeState(sta: BaseService.State) {
        currentState = sta
        when (sta) {
            BaseService.State.Connected -> {
                connectButtonText.text = "关闭"
                // Color.parseColor reads eight hex digits as ARGB, so the first byte sets the
                // text's alpha.
                connectButtonText.setTextColor(Color.parseColor("#6896722C"))
                connectbutton.setImageResource(R.drawable.ic_closebuttion)
                AnimationUtils.transHorizontal(statuImage, 0, DensityUtil.dip2px(context!!, -80f))
            }

            BaseService.State.Stopped -> {
                connectButtonText.setTextColor(Color.parseColor("#ffffff"))
                connectButtonText.text = "启动"
                connectbutton.setImageResource(R.drawable.ic_startbutton)
                AnimationUtils.transHorizontal(statuImage, DensityUtil.dip2px(context!!, -80f), 0)
            }
            else -> {}
        }
    }

    /**
     * Makes the mode and node rows open their selection screens. New choices come back through the
     * JSCS_DateManager listener.
     */
    fun setupview(){
        this.selectmodelview.setOnClickListener{
            this.toSelectModel()
        }
        this.selectnodeview.setOnClickListener{
            this.toSelectNode()
        }
    }

    fun toSelectNode(){
        startActivity(Intent(context!!,JSNodeListVC::class.java))
    }

    fun toSelectModel(){
        startActivity(Intent(context!!,JSModelVC::class.java))
    }

    fun checkCanPingjia(){
    }

    /**
     * Requests the app config, then either reuses localUser or logs in with the stored uin behind
     * a progress dialog. A 200 answer with a data object creates the user, refreshes the header,
     * greets the user and shows the first-start text when it is non-empty. An answer with msg
     * shows that msg and stops. Any other answer, and a failed request, retries initUser after one
     * second with no retry limit. Only the existing-user path checks sharing and fetches the
     * global notice.
     */
    fun initUser(){
        AppRequest.instance.appConfig(0)
        if(JSCS_DateManager.instance.localUser == null){
            val marterDialog = MaterialDialog.Builder(context!!)
                .title("正在自动登录")
                .content("请稍等")
                .progress(true, 0)
                .show()
            AppRequest.instance?.loginWithUin(JSCS_DateManager.instance.uin!!,0,
                object : MyInterface {
                    override fun resultDatas(data: JSONObject) {
                        // Each retry calls initUser again and builds a new progress dialog, so
                        // this one is hidden first.
                        marterDialog.hide()
                        if (data.has("code") && data.getInt("code") == 200 && data.has(
                                "data"
                            )
                        ) if (data["data"] is JSONObject) {
                            val juser: JSONObject = data.getJSONObject("data")
                            JSCS_DateManager.instance.createUser(juser)
                            userInfoChange()
                            checkCanPingjia()
                            Toast.makeText(context, "欢迎使用极速穿梭", 0).show()
                            val ss = JSCS_DateManager.instance.getFirstStartString()
                            if (ss.length > 0) {
                                val builder = AlertDialog.Builder(context!!)
                                builder.setMessage(ss)
                                builder.setTitle(null)
                                builder.setPositiveButton("知道了", null)
                                val dialog = builder.create()
                                dialog.show()
                            }
                            return
                        }
                        if (data.has("msg")) {
                            Toast.makeText(
                                this@HomeFragment.context,
                                data.getString("msg"), 0
                            ).show()
                        } else {
                            val handler = Handler();
                            handler.postDelayed( Runnable {
                                kotlin.run {
                                    this@HomeFragment.initUser()
                                }
                            }, 1000);
                        }
                    }

                    override fun onFaile(data: JSONObject?) {
                        marterDialog.hide()
                        val handler = Handler();
                        handler.postDelayed( Runnable {
                            kotlin.run {
                                this@HomeFragment.initUser()
                            }
                        }, 1000);
                    }
                }
            )
        }else{
            checkCanPingjia()
            userInfoChange()
            checkCanShare()
            JSCS_DateManager.instance.getGlobalNotice()
        }

    }

    /**
     * Counterpart of the register call in onViewCreated. After this, EventStatus and
     * EventShareDone no longer reach this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Sets isInstallQQ when either listed QQ package is installed, compared without case. Sets
     * isInstallWX only on an exact match of the WeChat package. This method only ever sets the
     * flags to true, and each loop stops at its first match.
     */
    fun checkInstall(context: Context) {
        val pm = context.packageManager
        val packages = pm.getInstalledPackages(0)
        if(packages != null) {
            for (item in packages){
                val pn = item.packageName
                if (pn.equals("com.tencent.qqlite",true) || pn.equals("com.tencent.mobileqq",true)) {
                    JSCS_DateManager.instance.isInstallQQ = true
                    break
                }
            }
            for (item in packages){
                val pn = item.packageName
                if (pn == "com.tencent.mm") {
                    JSCS_DateManager.instance.isInstallWX = true
                    break
                }
            }
        }
    }

}
