/*
 * Hosts the app's three bottom-tab pages, keeps the proxy service's connection state, and runs
 * in-app billing. ShadowsocksConnection reports service state into changeState, which stores it
 * and rebroadcasts it over EventBus and the static stateListener. A purchase starts with a
 * CreateGooglePlayOrder event: createOrder gets a payNo from the server and launches the purchase,
 * and the billing listeners pass the result to submitOrder. submitOrder stores in-app tokens as
 * JSON in MMKV under "list", and the next onCreate re-checks each stored token. An
 * EventConnectAction writes a server node into the current profile and then toggles the service.
 * onCreate sets up the EventBus subscription, the service binding and the store listener, and
 * onDestroy releases them.
 */
package com.seltetix.io.ui

import android.app.Activity
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.preference.PreferenceDataStore

import com.aemerse.iap.BillingClientConnectionListener
import com.aemerse.iap.DataWrappers.ProductDetails
import com.aemerse.iap.DataWrappers.PurchaseInfo
import com.aemerse.iap.IapConnector
import com.aemerse.iap.PurchaseServiceListener
import com.aemerse.iap.SubscriptionServiceListener
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.seltetix.io.App
import com.seltetix.io.Core
import com.seltetix.io.CreateGooglePlayOrder
import com.seltetix.io.EventConnectAction
import com.seltetix.io.EventGotoVipCenter
import com.seltetix.io.EventStatus
import com.seltetix.io.EventStopService
import com.seltetix.io.FirstGetNetwork
import com.seltetix.io.HomeFragment
import com.seltetix.io.MineFragment
import com.seltetix.io.VipFragment
import com.seltetix.io.R
import com.seltetix.io.XyPaySyncAndroid
import com.seltetix.io.aidl.IShadowsocksService
import com.seltetix.io.aidl.ShadowsocksConnection
import com.seltetix.io.aidl.TrafficStats
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.bean.GooglePayInfoBean
import com.seltetix.io.bg.BaseService
import com.seltetix.io.database.Profile
import com.seltetix.io.database.ProfileManager
import com.seltetix.io.preference.DataStore
import com.seltetix.io.preference.OnPreferenceDataStoreChangeListener
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.DirectBoot
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.MyInterface
import com.seltetix.io.utils.RequestTool
import com.seltetix.io.utils.SharedPreferencesUtils
import com.seltetix.io.utils.SingleInstanceActivity
import com.seltetix.io.widget.OneButtonBottomDialog
import com.seltetix.io.widget.TwoButtonsBottomDialog
import com.kaopiz.kprogresshud.KProgressHUD
import com.mob.MobSDK
import com.tencent.mmkv.MMKV

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Receives service callbacks through ShadowsocksConnection.Callback and store changes through
 * OnPreferenceDataStoreChangeListener. Most other input arrives as EventBus events.
 */
class MainActivity : BaseActivity(), ShadowsocksConnection.Callback,
    OnPreferenceDataStoreChangeListener {

    companion object {
        /**
         * Invoked by changeState with every new state, after the EventBus post. When it is null,
         * only EventBus subscribers hear of the change.
         */
        var stateListener: ((BaseService.State) -> Unit)? = null
    }

    /**
     * setDefaultFragment creates the home page at start. switchFragment creates the other two the
     * first time their tab is chosen, then reuses them.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mVipFragment: VipFragment? = null
    private var mMineFragment: MineFragment? = null
    /**
     * One endless rotation shared by every loading HUD. Each caller restarts it on imageView
     * before calling progress.show().
     */
    private var animation: Animation? = null

    private lateinit var progress:KProgressHUD
    private lateinit var imageView:ImageView
    /**
     * startEva sets this when the store page is opened, and onResume clears it and calls evaDone.
     */
    private var isOnEva = false
    /**
     * Epoch seconds at which the store page was opened. evaDone compares the current time against
     * it.
     */
    private  var onEvaTime:Long = 0
    private lateinit var iapConnector: IapConnector
    /**
     * Each entry pairs an in-app purchase token with its sku. The list is mirrored as JSON in MMKV
     * under "list": onCreate loads it, and submitOrder and checkToken write it back.
     */
    private var list: ArrayList<GooglePayInfoBean> = ArrayList()


    val isBillingClientConnected = MutableLiveData<Boolean>()
    /**
     * Order number from the latest successful createOrder. submitOrder sends whatever value is
     * held here when a purchase callback arrives.
     */
    private var payNo = ""
    /**
     * Index of an existing entry with the same sku in submitOrder, or -1 when there is none.
     */
    private var itemPosition = -1

    /**
     * createOrder builds subscription ids with the same prefix, so a package number only resolves
     * to a key from the subscription list in initGoogleService.
     */
    private var googleSubsPrefix:String = "google_subs_"
    /**
     * Receives the sku of each restored subscription. Entries are only ever appended.
     */
    private val subscribeList: ArrayList<String> = ArrayList<String>()

    /**
     * Last state given to changeState. toggle and onStopService use its canStop to choose between
     * stopping and starting.
     */
    private var state = BaseService.State.Idle
    /**
     * Created with the activity, so it runs on the thread that built the activity. It drives the
     * connection and the serviceMode reconnects, and onDestroy clears its pending work.
     */
    private val handler = Handler()

    /**
     * Bound in onCreate and unbound in onDestroy. It is rebound when the binder dies or
     * serviceMode changes.
     */
    private val connection = ShadowsocksConnection(handler, true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When register returns null, onCreate ends here and none of the setup below runs, which
        // leaves iapConnector uninitialised.
        if(SingleInstanceActivity.register(this) == null) return
        setContentView(R.layout.activity_main)

        // Must run before any connect action, because ssConnectAction dereferences
        // Core.currentProfile with !!.
        initProfile()

        // Registering before the rest of the setup lets the subscribers below receive events that
        // are posted while setup is still running.
        EventBus.getDefault().register(this)


        // A full turn about the view's own centre takes 1000 ms and repeats forever. The linear
        // interpolator keeps the speed constant.
        animation = RotateAnimation(0f,360f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f)
        animation?.interpolator = LinearInterpolator()
        animation?.duration = 1000
        animation?.repeatCount = Animation.INFINITE
        imageView = ImageView(this)
        imageView.setImageResource(R.drawable.ic_loading)
        imageView.animation = animation
        // The HUD shows the spinning image as its custom view. Because it is cancellable, the user
        // can dismiss it before a request replies.
        progress = KProgressHUD.create(this)
        progress.setBackgroundColor(ContextCompat.getColor(this,R.color.color_F1F1FF))
        progress.setCustomView(imageView)
        progress.setCancellable(true)


        // Publishes Idle with no message, so no dialog appears. onServiceConnected later replaces
        // it with the service's real state.
        changeState(BaseService.State.Idle)
        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)


        val mBottomNavigationBar = findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar)
        // Tabs are added in the order 0, 1, 2, which are the positions switchFragment handles.
        // Position 1 is the page that toVipPage selects.
        val item = BottomNavigationItem(R.drawable.tab1_en, "首页")
        item.setInactiveIconResource(R.drawable.tab1_un)
        mBottomNavigationBar.addItem(item)
        val item1 = BottomNavigationItem(R.drawable.tab2_en, "会员")
        item1.setInactiveIconResource(R.drawable.tab2_un)
        mBottomNavigationBar.addItem(item1)
        val item2 = BottomNavigationItem(R.drawable.tab4_en, "我")
        item2.setInactiveIconResource(R.drawable.tab4_un)
        mBottomNavigationBar.addItem(item2)

        // The tab must be chosen before initialise(). The home page itself is put in place by
        // setDefaultFragment, not by the tab listener.
        mBottomNavigationBar.setFirstSelectedPosition(0)
        mBottomNavigationBar.initialise()
        // Each selection goes to dealItemSelected, which hides every fragment and then shows the
        // page for that position. Reselecting a tab does nothing.
        findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener{
            override fun onTabSelected(position: Int) {
                dealItemSelected(position)
            }
            override fun onTabUnselected(position: Int) {}
            override fun onTabReselected(position: Int) {}
        })
        setDefaultFragment()

        MobSDK.init(this)

        // Reports the policy grant right after init, with a true result.
        MobSDK.submitPolicyGrantResult(true, null)

        // Stays false until the billing client reports a connection.
        isBillingClientConnected.value = false


        initGoogleService()
        val mmkv = MMKV.defaultMMKV()
        if(mmkv != null){
            // A missing key yields the empty default, and both null and empty skip the whole
            // re-check.
            val listJson = mmkv.decodeString("list","")
            if(!listJson.isNullOrEmpty()){
                // Replaces the field with the parsed entries, so later submitOrder calls add to
                // and rewrite this same list.
                list = Gson().fromJson(listJson, object : TypeToken<List<GooglePayInfoBean>>() {}.type)
                if(list.isNotEmpty()){
                    // A copy is walked, so that a reply removing its entry from the list does not
                    // disturb the walk.
                    val iterator = list.toList().iterator()
                    // Re-verify stored in-app purchases one by one, 200 ms apart
                    GlobalScope.launch (Dispatchers.Main){
                        // Each check is preceded by a 200 ms wait. With three stored entries, the
                        // checks go out at about 200, 400 and 600 ms.
                        if(iterator.hasNext()){
                            delay(200)
                        }else {
                            return@launch
                        }
                        while (true){
                            val next = iterator.next()
                            // Stored skus have the form "google_inapp_<n>", the same form
                            // createOrder uses, so stripping the prefix leaves the package number.
                            val pid = next.sku.replace("google_inapp_","")
                            // Passing the entry lets the reply remove it from list and count
                            // towards the write-back.
                            checkToken("inapp",pid,next.purchaseToken,next)
                            if(iterator.hasNext()){
                                delay(200)
                            }else {
                                break
                            }
                        }

                    }
                }
            }
        }

    }

    private fun initGoogleService(){

        // Subscription keys are the prefix plus a package number. createOrder subscribes with the
        // same pattern, so only these six package numbers resolve to a configured subscription.
        iapConnector = IapConnector(
            context = this,
            nonConsumableKeys = arrayListOf("111"),
            consumableKeys = arrayListOf("111"),
            subscriptionKeys = listOf(
                googleSubsPrefix + "41010",
                googleSubsPrefix + "41011",
                googleSubsPrefix + "41012",
                googleSubsPrefix + "41020",
                googleSubsPrefix + "41021",
                googleSubsPrefix + "41022"
            ),
            key = "YOUR_BASE64_LICENSE_KEY",
            shouldAutoAcknowledge = true
        )
        // Listeners are attached right after construction, before any purchase can start.
        initListener()

    }

    private fun initListener() {
        iapConnector.addBillingClientConnectionListener(object : BillingClientConnectionListener {
            override fun onConnected(status: Boolean, billingResponseCode: Int) {
                Log.e("11111111111111111", "This is the status: " + status + " and response code is: " + billingResponseCode)
                // Pushes the connection status into the LiveData. Its only observer, added below,
                // logs it.
                isBillingClientConnected.value = status
            }
        })

        iapConnector.addPurchaseListener(object : PurchaseServiceListener {
            override fun onPricesUpdated(iapKeyPrices: Map<String, ProductDetails>) {
                Log.e("11111111111111111", "onPricesUpdated: ")
            }

            override fun onProductPurchased(purchaseInfo: PurchaseInfo) {
                Log.e("11111111111111111", "onProductPurchased: ")
                // Only in-app purchases reach the branch of submitOrder that stores the token in
                // list.
                submitOrder("inapp",purchaseInfo)
            }
            override fun onProductRestored(purchaseInfo: PurchaseInfo) {
                // Restored products are only logged. Their tokens are neither submitted nor
                // stored.
                Log.e("11111111111111111", "onProductRestored: ")
            }
        })

        iapConnector.addSubscriptionListener(object : SubscriptionServiceListener {
            override fun onPricesUpdated(iapKeyPrices: Map<String, ProductDetails>) {
                Log.e("11111111111111111", "Subscription onPricesUpdated: ")
            }

            override fun onSubscriptionPurchased(purchaseInfo: PurchaseInfo) {
                Log.e("11111111111111111", "onSubscriptionPurchased: ")
                // Subscriptions are submitted with type "subs", so their tokens are never added to
                // list.
                submitOrder("subs",purchaseInfo)
            }

            override fun onSubscriptionRestored(purchaseInfo: PurchaseInfo) {
                Log.e("11111111111111111", "onSubscriptionRestored: "+purchaseInfo.sku)
                // Restored subscriptions are checked with package "0" and a null entry. Their
                // replies neither change list nor count towards the write-back.
                subscribeList.add(purchaseInfo.sku)
                checkToken("subs","0",purchaseInfo.purchaseToken,null)
            }
        })


        // Bound to this activity's lifecycle, so it stops observing once the activity is
        // destroyed. It only logs.
        isBillingClientConnected.observe(this, Observer { newStatus ->
            Log.e("11111111111111111", "This is the new billing client status " + newStatus)
        })
    }

    /**
     * Makes the server prepare an order first, then launches the purchase flow for it. For type
     * "subs" and package "41010", it calls subscribe with "google_subs_41010".
     */
    private fun createOrder(type: String, packageNo:String){
        progress.setLabel("正在创建订单",ContextCompat.getColor(this,R.color.color_14162E))
        imageView.startAnimation(animation)
        progress.show()
        AppRequest.getInstance().googlePrepareOrder(packageNo,0,object : MyInterface {
            override fun resultData(result: JSONObject) {
                progress.dismiss()
                if (result.has("code") && result.getInt("code") == 200){
                    val data = result.getJSONObject("data")
                    // Must be stored before the purchase launches, since submitOrder reads payNo
                    // when the purchase callback fires.
                    payNo =  data.getString("payno")

                    if(type == "inapp"){
                        iapConnector.purchase(this@MainActivity, "google_inapp_${packageNo}")
                    }else {
                        iapConnector.subscribe(this@MainActivity, "${googleSubsPrefix}${packageNo}")
                    }
                }else if (result.has("msg")) {
                    val msg = result.getString("msg")
                    showToast(msg)
                }
            }
            // A failed request only hides the HUD. The user sees no message.
            override fun onFailure(result: JSONObject?) {
                progress.dismiss()
            }
        })
    }


    /**
     * Reports a completed purchase to the server using the current payNo, then tells other
     * components to sync.
     */
    private fun submitOrder(type: String, purchaseInfo: PurchaseInfo){
        progress.setLabel("正在提交",ContextCompat.getColor(this,R.color.color_14162E))
        imageView.startAnimation(animation)
        progress.show()
        AppRequest.getInstance().googleSubmitOrder(payNo,purchaseInfo.purchaseToken,0,object : MyInterface {
            override fun resultData(result: JSONObject) {
                progress.dismiss()
                if (result.has("code") && result.getInt("code") == 200){
                    // Keeps at most one stored token per sku. The loop leaves itemPosition at the
                    // last matching index, which is removed before the new token is appended. For
                    // example, [A(x), B(y)] plus a new purchase of x becomes [B, new x].
                    if(type == "inapp"){
                        itemPosition = -1
                        var index = 0
                        list.iterator().forEach {
                            if(it.sku == purchaseInfo.sku){
                                itemPosition = index
                            }
                            index++
                        }

                        if(itemPosition >= 0){
                            list.removeAt(itemPosition)
                        }

                        list.add(GooglePayInfoBean(purchaseInfo.purchaseToken,purchaseInfo.sku))
                        val mmkv = MMKV.defaultMMKV()
                        if(mmkv != null){
                            // The whole list is rewritten, so MMKV always holds the latest token
                            // for each sku.
                            mmkv.encode("list",Gson().toJson(list))
                        }
                    }

                    // Posted on success and on request failure. A non-200 reply posts nothing.
                    EventBus.getDefault().post(XyPaySyncAndroid(payNo))
                }else if (result.has("msg")) {
                    val msg = result.getString("msg")
                    showToast(msg)
                }
            }
            override fun onFailure(result: JSONObject?) {
                progress.dismiss()
                EventBus.getDefault().post(XyPaySyncAndroid(payNo))
            }
        })
    }

    /**
     * Counts replies from every checkToken call that carries an entry. Nothing in this class
     * resets it. Because each code 200 reply shrinks list, the threshold drops as replies arrive.
     * With three entries that all succeed, the counts run 1/2, 2/1 and 3/0, so the list is written
     * on the second reply and again on the third.
     */
    private var checkTokenCount = 0

    /**
     * The reply counter counts the replies of this start's re-check. A code 200 reply removes the
     * checked entry from the list. With an entry, every reply, success or failure, bumps the
     * counter, and the list is written back to MMKV once the counter reaches the current list
     * size. With a null entry, as for restored subscriptions, nothing is stored. Type "inapp" is
     * sent as "1" and any other type as "2".
     */
    private fun checkToken(type: String,packageNo: String,purchaseToken:String,entry: GooglePayInfoBean?){
        AppRequest.getInstance().googleCheckToken(purchaseToken,if(type == "inapp") "1" else "2",packageNo,0,object : MyInterface {
            override fun resultData(result: JSONObject) {
                if (result.has("code") && result.getInt("code") == 200){
                    // The entry is the same object that list holds, since the re-check walks a
                    // copy with the same references, so remove finds it.
                    entry?.let { list.remove(it) }
                }else if (result.has("msg")) {
                }
                if(entry != null){
                    checkTokenCount++
                    if(checkTokenCount >= list.size){
                        val mmkv = MMKV.defaultMMKV()
                        if(mmkv != null){
                            mmkv.encode("list",Gson().toJson(list))
                        }
                    }
                }
            }
            // A failed request keeps the entry in list but still counts as a reply.
            override fun onFailure(result: JSONObject?) {
                if(entry != null){
                    checkTokenCount++
                    if(checkTokenCount >= list.size){
                        val mmkv = MMKV.defaultMMKV()
                        if(mmkv != null){
                            mmkv.encode("list",Gson().toJson(list))
                        }
                    }
                }
            }
        })
    }




    /// 初始化用户
    fun initUser() {
        // With no local user, logs in with the stored uin. The !! throws if the uin is null.
        if (JSCS_DateManager.getInstance().localUser == null) {
            progress.setLabel("正在加载",ContextCompat.getColor(this,R.color.color_14162E))
            imageView.startAnimation(animation)
            progress.show()
            AppRequest.getInstance().loginWithUin(JSCS_DateManager.getInstance().uin!!,0,object : MyInterface {
                override fun resultData(result: JSONObject) {
                    progress.dismiss()
                    // A valid reply needs code 200 and a JSON object in data. A reply with a msg
                    // shows that message and stops. Anything else, like a request failure, retries
                    // after 1000 ms, and this repeats until one of the first two cases occurs.
                    if (result.has("code") && result.getInt("code") == 200 && result.has("data") && result["data"] is JSONObject){
                        // The user must be created before checkCanPingjia, which reads local
                        // config from the same manager.
                        JSCS_DateManager.getInstance().createUser(result.getJSONObject("data"))

                        checkCanPingjia()

                        showToast("欢迎使用"+this@MainActivity.getString(R.string.app_name))

                    }else if (result.has("msg")) {
                        val msg = result.getString("msg")
                        showToast(msg)
                    }else {
                        Handler().postDelayed({
                            initUser()
                        }, 1000)
                    }
                }
                override fun onFailure(result: JSONObject?) {
                    progress.dismiss()
                    Handler().postDelayed({
                        initUser()
                    }, 1000)
                }

            })
        }else {
            // With a user already present, only the rating check and the global notice fetch run.
            checkCanPingjia()
            JSCS_DateManager.getInstance().getGlobalNotice()
        }
    }

    /**
     * Decides whether to ask the server about showing the rating prompt. Any exception thrown
     * inside, such as a missing config key, silently ends the check.
     */
    fun checkCanPingjia(){

        try {
            val now = System.currentTimeMillis() / 1000
            // Compares the current epoch seconds against a fixed threshold. Before it, the check
            // does nothing.
            if(now < 1574611200){
                return
            }

            val mmkv = MMKV.defaultMMKV()!!
            // The stored "evaluation" flag is set after a refusal or a confirmed rating, and once
            // set the prompt never returns.
            if(mmkv.decodeBool("evaluation")) return

            var canCheckPingjia = JSCS_DateManager.getInstance().localConfog.getBoolean("evaluation")

            if(canCheckPingjia){
                // The first time, this stores the current time and skips the prompt. Later calls
                // allow the prompt only once more than evaluation_interval_time seconds have
                // passed. With an interval of 3600, a check 100 s after the stored time gives
                // false.
                val lastCheckEvalution = mmkv.decodeInt("lastCheckEvalutation")
                if(lastCheckEvalution > 0){
                    canCheckPingjia = now - lastCheckEvalution > JSCS_DateManager.getInstance().localConfog.getInt("evaluation_interval_time")
                }else {
                    mmkv.encode("lastCheckEvalutation",now)
                    canCheckPingjia = false
                }
            }

            if(canCheckPingjia){
                //检测是否满足提示
                AppRequest.getInstance().userCheckComment(0, object : MyInterface{
                    override fun resultData(result: JSONObject) {
                        try {
                            // The prompt appears on code 200 whenever data is a Boolean, whichever
                            // value it holds.
                            if (result.has("code")
                                && result.getInt("code") == 200
                                && result["data"] is Boolean){
                                showCommentAlert()
                            }
                        }catch (e:Exception){}
                    }

                    override fun onFailure(result: JSONObject?) {
                    }

                })
            }
        }catch (e:Exception){

        }


    }

    /**
     * The dialog callback passes 2 for the rating button and 1 for the refusal button.
     */
    fun showCommentAlert(){
        val title = "${getString(R.string.app_name)}期待您的鼓励"
        val content = JSCS_DateManager.getInstance().localConfog.getString("great_comment_tips")
        val dialog = TwoButtonsBottomDialog(this, title,content, "残忍拒绝", "去五星好评"){
            when(it){
                2 ->{
                    try {
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            // Tries the market scheme first. If no app can open it, the web store
                            // page is used, and if neither resolves, nothing happens.
                            data = Uri.parse("market://details?id=com.seltetix.io")
                        }
                        if(intent.resolveActivity(packageManager) != null){
                            // Records the time before leaving, so that onResume on return can call
                            // evaDone.
                            startEva()
                            startActivity(intent)
                        }else {
                            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=com.seltetix.io")
                            if(intent.resolveActivity(packageManager) != null){
                                startActivity(intent)
                                startEva()
                            }
                        }
                    }catch (e: ActivityNotFoundException){

                    }
                }
                1 ->{
                    try {
                        val mmkv = MMKV.defaultMMKV()!!
                        // The refusal is stored for good, which ends every later checkCanPingjia
                        // at its flag check.
                        mmkv.encode("evaluation",true)
                    }catch (e: ActivityNotFoundException){
                    }
                }

            }
        }
        dialog.show()

    }


    private fun startEva(){
        isOnEva = true
        onEvaTime = System.currentTimeMillis() / 1000
    }

    /**
     * The service's message goes to changeState so that it can be shown to the user.
     */
    override fun stateChanged(s: BaseService.State,profileName:String?,msg:String?){
        changeState(s,msg, true)
    }

    private fun changeState(state: BaseService.State, msg: String? = null, animate: Boolean = false){

        // checkOfflineContent runs first. It shows and clears any stored offline notice, and while
        // one is pending the service message is dropped. Messages longer than 5 characters get a
        // dialog, so "Error" becomes a toast and "Timeout" a dialog.
        if (msg != null && !checkOfflineContent()) {
            if(msg.length > 5){
                OneButtonBottomDialog( this@MainActivity, null,msg,"知道了") {}.show()
            }else {
                showToast(msg)
            }
        }
        // The field is updated before anything is posted, so subscribers that call toggle straight
        // away see the new state.
        this.state = state
        EventBus.getDefault().post(EventStatus(state))
        stateListener?.invoke(state)
    }

    /**
     * Stops when the current state can stop. Otherwise starts the service, asking first for the
     * system VPN permission in vpn mode.
     */
    private fun toggle() {
        if (state.canStop) Core.stopService() else {
            if (DataStore.serviceMode == "vpn") {
                val intent = VpnService.prepare(this)
                // prepare returns null when permission is already held. The code then feeds
                // request 1 with RESULT_OK to onActivityResult, so both paths start the service in
                // the same place.
                if (intent != null) startActivityForResult(intent, 1)
                else onActivityResult(1, Activity.RESULT_OK, null)
            } else Core.startService()


        }
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            // The service's int state indexes State.values(), so both sides must list the states
            // in the same order. If the service died meanwhile, Idle is used instead.
            BaseService.State.values()[service.state]
        } catch (_: DeadObjectException) {
            BaseService.State.Idle
        }
        changeState(state)
    }
    override fun onServiceDisconnected() = changeState(BaseService.State.Idle)
    /**
     * Rebinds from scratch, so onServiceConnected publishes a fresh state.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }
    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
    }

    override fun trafficPersisted(profileId: Long) = Unit

    /**
     * Request code 1 comes only from toggle. A denial shows a toast and leaves the service
     * stopped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int,data: Intent?) {
        when (requestCode) {
            1 -> if (resultCode == Activity.RESULT_OK) Core.startService()
            else showToast("请允许使用VPN权限")
            else -> super.onActivityResult(requestCode, resultCode, data)

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventConnectAction){
        // Selects the VIP tab, as toVipPage does, so the bottom bar shows the page that is open.
        if(event.isToBuyView){
            findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(1)
        }else {
            // The node JSON becomes the proxy settings through ssConnectAction, which ends by
            // toggling the service.
            ssConnectAction(event.currentNode)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopService(event: EventStopService){
        // When the current state cannot stop, the event is ignored.
        if(state.canStop){
            Core.stopService()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toVipPage(event: EventGotoVipCenter){
        // Position 1 is the second tab added in onCreate.
        findViewById<BottomNavigationBar>(R.id.bottom_navigation_bar).selectTab(1)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(firstGetNetwork: FirstGetNetwork) {
        // Only type 1 starts loading the user. Other types are ignored.
        if(firstGetNetwork.type == 1){
            //请求用户数据
            initUser()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CreateGooglePlayOrder) {
        // The event only supplies type and packageNo. Order creation and the purchase launch
        // happen in createOrder.
        createOrder(event.type,event.packageNo)
    }

    /**
     * Guarantees a current profile exists before any connect action, creating one named after the
     * app when there is none.
     */
    private fun initProfile(){
        /*启动时判断下有无默认的 profile*/
        if (Core.currentProfile == null) {
            val profile = Profile()
            profile.name = getString(R.string.app_name)
            profile.id = 0

            ProfileManager.createProfile(profile)
            // Switches to whatever id the profile holds after createProfile returns.
            Core.switchProfile(profile.id)
        }
    }


    /**
     * Shows a pending offline notice at most once. Returns true whenever the stored JSON parses,
     * even when it has no msg string.
     */
    private fun checkOfflineContent():Boolean{
        val mmkv = MMKV.defaultMMKV()!!
        val i = mmkv.decodeString("last_offline")
        if(!TextUtils.isEmpty(i)){
            try {
                val jsonObject = JSONObject(i)
                // Cleared only after parsing succeeds. Unparseable text stays stored, and every
                // later call returns false for it.
                mmkv.encode("last_offline","")

                if(jsonObject.has("msg") && jsonObject["msg"] is String){
                    val msg = jsonObject.getString("msg")
                    OneButtonBottomDialog( this@MainActivity, null,msg,"知道了") {}.show()
                }
                return true
            } catch (e: JSONException) {
                return false
            }
        }

        return false
    }


    /**
     * Hides every fragment the manager holds before showing the chosen one, so only one page is
     * visible. commitAllowingStateLoss lets a tab switch after state saving go through without
     * throwing.
     */
    private fun dealItemSelected(position: Int) {
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        val fragments = manager.fragments
        if (fragments.isNotEmpty()) {
            for (f in fragments) {
                transaction.hide(f)
            }
        }
        switchFragment(position, transaction)
        transaction.commitAllowingStateLoss()
    }

    private fun setDefaultFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        mHomeFragment = HomeFragment.newInstance()
        // Uses replace and a plain commit. Later switches add the other pages to the same
        // container next to it.
        transaction.replace(R.id.mContentLayout, mHomeFragment!!)
        transaction.commit()
    }

    /**
     * Positions outside 0–2 show nothing, which leaves every page hidden.
     */
    private fun switchFragment(position: Int, transaction: FragmentTransaction) {
        when(position){
            0 -> {
                if(mHomeFragment == null) mHomeFragment = HomeFragment.newInstance()
                showFragment(transaction, mHomeFragment!!)
            }
            1 -> {
                if(mVipFragment == null) mVipFragment = VipFragment.newInstance()
                showFragment(transaction, mVipFragment!!)
            }

            2 -> {
                if(mMineFragment == null) mMineFragment = MineFragment.newInstance()
                showFragment(transaction, mMineFragment!!)
            }
        }
    }

    private fun showFragment(transaction: FragmentTransaction, fragment: Fragment) {
        // Each page is added to the container only once. Later selections just unhide it.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.mContentLayout, fragment)
            transaction.show(fragment)
        }
    }

    /**
     * Copies the node's settings and user details into the current profile, saves it, then toggles
     * the service. A missing node key throws JSONException out of this method before anything is
     * saved.
     */
    private fun ssConnectAction(node:JSONObject) {
        // Lazy, so SharedPreferencesUtils is built only at its first use, in the rules check
        // below.
        val preferences by lazy { SharedPreferencesUtils(App.myApplication) }

        val p = Core.currentProfile!!.first

        val speedinfo = JSCS_DateManager.getInstance().speedInfo!!

        p.name = speedinfo.getString("name")

        p.method = node.getString("authscheme")
        p.host = node.getString("enhost")
        p.remotePort = (node.getInt("port"))
        p.password = node.getString("password")
        p.route = JSCS_DateManager.getInstance().getRouter()
        // Strips every double quote from the stored DNS value before it is used as the remote DNS.
        p.remoteDns = JSCS_DateManager.getInstance().preferences.dnss!!.replace("\"","")
        p.udpdns = true

        val userInfo = JSONObject()
        val localUser = JSCS_DateManager.getInstance().localUser
        val mEntrancePassword = localUser?.getString("password")
        val mUin = JSCS_DateManager.getInstance().uin
        userInfo.put("uid",JSCS_DateManager.getInstance().uid)
        val mLastTime = JSCS_DateManager.getInstance().localUser?.getInt("vipendtime")


        if (JSCS_DateManager.getInstance().ispad) {
            userInfo.put("pad","1")
        }

        // Sends "none" when there is no password. Otherwise it sends characters 5 to 14 of the MD5
        // string, ten characters in all.
        if (TextUtils.isEmpty(mEntrancePassword)) {
            userInfo.put("pin","none")
        }else {
            var md5String: String = RequestTool.md5(mEntrancePassword!!)
            md5String = md5String.substring(5,15)
            userInfo.put("pin",md5String)
        }

        userInfo.put("entranceid",node.getString("id"))
        userInfo.put("version", "4.1.1")
        userInfo.put("port",p.remotePort)

        // Only a JSONException, such as a missing viptype, falls back to type "1".
        try {
            val localUser = JSCS_DateManager.getInstance().localUser
            userInfo.put("type",localUser!!.getString("viptype"))
        }catch (e:JSONException){
            userInfo.put("type","1")
        }
        userInfo.put("uin",mUin)
        userInfo.put("lasttime",mLastTime)
        // The current time in epoch seconds, sent as a string.
        userInfo.put("speedNo",(System.currentTimeMillis() / 1000).toString())
        userInfo.put("url",AppRequest.getInstance().API_DOMAIN)

        // rulesUrl must hold JSON text. When it is null, an empty object is sent.
        if (preferences.rulesUrl != null){
            userInfo.put("rules",JSONObject(preferences.rulesUrl))
        }else {
            userInfo.put("rules", JSONObject())
        }

        p.userinfo = userInfo.toString()
        ProfileManager.updateProfile(p)
        // The direct boot copy is refreshed only when the edited profile is the selected one.
        if (DataStore.profileId == p.id) {
            if (DataStore.directBootAware) DirectBoot.update()
        }

        // If the service can currently stop, this stops it rather than connecting with the new
        // node.
        toggle()

    }


    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        when (key) {
            "serviceMode" -> handler.post {
                connection.disconnect(this)
                connection.connect(this, this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set to 500 while the activity is started. onStop sets it back to 0.
        connection.bandwidthTimeout = 500
    }

    /**
     * Ctrl+G toggles the service. Ctrl+T is consumed without doing anything, and every other
     * shortcut goes unhandled.
     */
    override fun onKeyShortcut(keyCode: Int, event: KeyEvent) = when {
        keyCode == KeyEvent.KEYCODE_G && event.hasModifiers(KeyEvent.META_CTRL_ON) -> {
            toggle()
            true
        }
        keyCode == KeyEvent.KEYCODE_T && event.hasModifiers(KeyEvent.META_CTRL_ON) -> {
            true
        }
        else -> false
    }

    override fun onResume() {
        super.onResume()
        // Shows and clears any offline notice stored while the activity was in the background.
        checkOfflineContent()

        JSCS_DateManager.getInstance().refreshUser()

        // The flag is cleared before evaDone runs, so each visit to the store gets at most one
        // reporting attempt.
        if(isOnEva){
            isOnEva = false
            evaDone()
        }
    }


    /**
     * Reports the rating only if the user stayed away at least 6 s. Leaving at 100 and returning
     * at 104 gives 4, so nothing is sent.
     */
    private fun evaDone(){
        val now = System.currentTimeMillis() / 1000
        if(now - onEvaTime < 6){
            return
        }

        AppRequest.getInstance().userCommintComment(0,object : MyInterface{
            override fun resultData(result: JSONObject) {
                if (result.has("code")
                    && result.getInt("code") == 200){
                    // On success, the stored flag stops future prompts and the user is refreshed.
                    val mmkv = MMKV.defaultMMKV()!!
                    mmkv.encode("evaluation",true)
                    JSCS_DateManager.getInstance().refreshUser()
                    showToast("感谢您的评价")
                }
            }
            override fun onFailure(result: JSONObject?) {
            }

        })
    }

    override fun onStop() {
        connection.bandwidthTimeout = 0
        super.onStop()
    }

    override fun onBackPressed() {
        // Sends the task to the background instead of finishing this activity.
        moveTaskToBack(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the listener, binding and EventBus setup from onCreate, then drops any queued
        // handler work.
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
        EventBus.getDefault().unregister(this)
        BackupManager(this).dataChanged()
        handler.removeCallbacksAndMessages(null)
        // Needed because onCreate can return before initGoogleService runs.
        if (::iapConnector.isInitialized) {
            iapConnector.destroy()
        }
    }

    override fun needAnimation():Boolean{
        return false
    }
}
