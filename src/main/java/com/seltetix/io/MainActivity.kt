/*
 * Hosts four tabbed fragments behind a bottom navigation bar and drives the proxy service through
 * a ShadowsocksConnection. Connect requests arrive as EventBus events. ssConnectAction fills the
 * current Profile from the chosen node's JSON and the user's data, saves it, then calls toggle,
 * which starts or stops the service and asks for VPN permission first when the mode is "vpn".
 * Service state comes back through the Callback methods into changeState, which stores it, shows
 * any message and rebroadcasts it as EventStatus. onCreate connects and registers listeners;
 * onDestroy releases them.
 */
package com.seltetix.io

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.text.TextUtils
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceDataStore
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.seltetix.io.utils.AppRequest
import com.seltetix.io.utils.JSCS_DateManager
import com.seltetix.io.utils.SharedPreferencesUtils
import com.seltetix.io.aidl.IShadowsocksService
import com.seltetix.io.aidl.ShadowsocksConnection
import com.seltetix.io.aidl.TrafficStats
import com.seltetix.io.base.BaseActivity
import com.seltetix.io.bg.BaseService
import com.seltetix.io.database.Profile
import com.seltetix.io.database.ProfileManager
import com.seltetix.io.preference.DataStore
import com.seltetix.io.preference.OnPreferenceDataStoreChangeListener
import com.seltetix.io.utils.DirectBoot
import com.seltetix.io.utils.SingleInstanceActivity
import com.tencent.mmkv.MMKV
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity(),ShadowsocksConnection.Callback, OnPreferenceDataStoreChangeListener {
    lateinit var bottom: BottomNavigationBar
    /**
     * Each tab fragment is created on first selection and kept, so later selections show or hide
     * the same instance instead of building a new one.
     */
    private var mHomeFragment: HomeFragment? = null
    private var mVipFragment: VipFragment? = null
    private var mFourthFragment: MineFragment? = null
    private var mJsWebView: JSWebView? = null

    companion object {
        private var stateListener: ((BaseService.State) -> Unit)? = null

    }

    private val customTabsIntent by lazy {
        CustomTabsIntent.Builder().run {
            setToolbarColor(ContextCompat.getColor(this@MainActivity, R.color.color_primary))
            build()
        }
    }


    private val handler = Handler()
    /**
     * Shared by the service callbacks, the preference listener and the lifecycle methods; anything
     * queued on handler is dropped in onDestroy.
     */
    private val connection = ShadowsocksConnection(handler, true)

    /**
     * The message is passed on, so text reported by the service reaches the user through
     * changeState.
     */
    override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
        changeState(state, msg, true)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {}

    override fun trafficPersisted(profileId: Long) {
    }


    /**
     * A message is shown only when checkOfflineContent finds no pending offline notice. That call
     * clears the stored notice, and it is skipped entirely when msg is null. Messages longer than
     * five characters get a dialog and shorter ones a toast: a three-character message becomes a
     * toast, a ten-character one a dialog.
     */
    private fun changeState(
        state: BaseService.State,
        msg: String? = null,
        animate: Boolean = false
    ) {
        if (msg != null && !checkOfflineContent()) {
            if (msg.length > 5) {
                AlertDialog.Builder(this).setMessage(msg).setNegativeButton("知道了", null).create().show()
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            }
        }
        this.state = state
        EventBus.getDefault().post(EventStatus(state))
        stateListener?.invoke(state)
    }

    /**
     * Starts as Idle until onServiceConnected reports the real state; toggle reads only this value
     * to choose between stopping and starting.
     */
    private var state = BaseService.State.Idle

    /**
     * VpnService.prepare returns null when permission is already granted, so onActivityResult is
     * called directly with RESULT_OK and both paths end in Core.startService. Request code 1 links
     * this call to onActivityResult.
     */
    private fun toggle() {
        if (state.canStop) {
            Core.stopService()
        } else when (DataStore.serviceMode) {
            "vpn" -> {
                val intent = VpnService.prepare(this)
                if (intent != null) startActivityForResult(intent, 1) else onActivityResult(1, Activity.RESULT_OK, null)
            }
            else -> Core.startService()
        }
    }

    /**
     * service.state is an ordinal used as an index into State.values(); if the binder is already
     * dead, Idle is used instead.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        changeState(try {
            BaseService.State.values()[service.state]
        } catch (_: DeadObjectException) {
            BaseService.State.Idle
        })
    }

    override fun onServiceDisconnected() {
        changeState(BaseService.State.Idle)
    }

    /**
     * Rebinds by disconnecting first and then connecting again with this activity as the callback.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }

    /**
     * Code 1 comes only from toggle; a refusal leaves the service stopped and shows a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK)
                    Core.startService()
                else Toast.makeText(this, "请允许使用VPN权限", Toast.LENGTH_SHORT).show()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Handlers run on the main thread. isToBuyView switches to tab 1, the VIP tab; otherwise
     * currentNode must be non-null, or the !! throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventConnectAction) {
        if (event.isToBuyView) {
            bottom.selectTab(1)
        } else {
            ssConnectAction(event.currentNode!!)
        }
    }
    /**
     * Only a state that can stop is stopped, so this event does nothing while the service is idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStopService(event: EventStopService) {
        if (state.canStop) {
            Core.stopService()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun toVipPage(event: EventGotoVipCenter) {
        bottom.selectTab(1)
    }

    /**
     * Runs only when there is no current profile. The new profile is switched to by whatever id it
     * holds after createProfile returns.
     */
    fun initProfile() {
        if (Core.currentProfile == null) {
            val profile = Profile()
            profile.name = "极速穿梭"
            profile.id = 0L
            ProfileManager.createProfile(profile)
            Core.switchProfile(profile.id)
        }
    }

    /**
     * When SingleInstanceActivity.register returns null, the method returns before any layout,
     * listener or connection is set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SingleInstanceActivity.register(this) == null) return
        setContentView(R.layout.layout_main)
        initProfile()

        EventBus.getDefault().register(this)

        JSCS_DateManager.instance.refreshSpeedList()
        // Sets an initial Idle state until the connection reports the service's actual state.
        changeState(BaseService.State.Idle)
        connection.connect(this, this)
        DataStore.publicStore.registerChangeListener(this)

        bottom = findViewById(R.id.bottom_navigation_bar)

        // The tab order fixes the positions 0 to 3 used by switchFragment and by selectTab(1).
        bottom.addItem(BottomNavigationItem(R.mipmap.tab1_en, "首页")
            .setInactiveIconResource(R.mipmap.tab1_un))
            .addItem(BottomNavigationItem(R.mipmap.tab2_en, "会员")
                .setInactiveIconResource(R.mipmap.tab2_un))
            .addItem(BottomNavigationItem(R.mipmap.tab3_en, "消息")
                .setInactiveIconResource(R.mipmap.tab3_un))
            .addItem(BottomNavigationItem(R.mipmap.tab4_en, "我")
                .setInactiveIconResource(R.mipmap.tab4_un))
            .setFirstSelectedPosition(0)
            .initialise()

        bottom.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabReselected(position: Int) {

            }

            override fun onTabUnselected(position: Int) {

            }


            // Only a new selection swaps fragments; reselecting the current tab does nothing.
            override fun onTabSelected(position: Int) {
                dealItemSelected(position)
            }
        })

        setDefaultFragment()
        setupView()
    }
    /**
     * Reads the JSON stored under "last_offline" and clears it once parsing succeeds, so each
     * notice appears once. It returns true for any non-empty value that parses, even without a
     * string "msg". It returns false when nothing is stored, or when the JSON is invalid; invalid
     * text is left in storage, so every later call fails the same way.
     */
    fun checkOfflineContent() : Boolean {
        val mmkv = MMKV.defaultMMKV()
        val store = mmkv.decodeString("last_offline")
        if (!store.isNullOrEmpty()) {
            try {
                var info = JSONObject(store)
                mmkv.encode("last_offline","")
                if (info.has("msg") && info.get("msg") is String) {
                    AlertDialog.Builder(this).setMessage(info.getString("msg")).setNegativeButton("知道了", null).create().show()
                }
            } catch (e: JSONException) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Hides every fragment held by the manager, including the one from setDefaultFragment, and
     * then shows only the selected one. commitAllowingStateLoss keeps a tab switch made after
     * state is saved from throwing.
     */
    private fun dealItemSelected(position: Int) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        val fragments = fm.fragments
        if (fragments != null && !fragments.isEmpty()) {
            for (fragment in fragments) {
                transaction.hide(fragment)
            }
        }

        switchFragment(position, transaction)
        transaction.commitAllowingStateLoss()
    }
    /**
     * Stores the home instance, so switchFragment(0) reuses it rather than adding a second copy.
     */
    private fun setDefaultFragment() {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        mHomeFragment = HomeFragment.newInstance()
        transaction.replace(R.id.mContentLayout, mHomeFragment!!)
        transaction.commit()
    }

    private fun switchFragment(position: Int, transaction: FragmentTransaction) {
        when (position) {
            0 -> {
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment.newInstance()
                }
                // User data is refreshed every time the home tab is selected.
                JSCS_DateManager.instance.refreshUser()
                showFragment(transaction, mHomeFragment!!)
            }
            1 -> {
                if (mVipFragment == null) {
                    mVipFragment = VipFragment.newInstance()
                }
                showFragment(transaction, mVipFragment!!)
            }
            2 -> {
                if (mJsWebView == null) {
                    mJsWebView = JSWebView.newInstance(AppRequest.instance.getNoticeWebUrl(), "消息")
                }
                showFragment(transaction, mJsWebView!!)
            }
            3 -> {
                if (mFourthFragment == null) {
                    mFourthFragment = MineFragment.newInstance()
                }
                showFragment(transaction, mFourthFragment!!)
            }
        }
    }

    /**
     * A fragment is added only once, because FragmentManager throws when the same instance is
     * added again; after that it is only shown.
     */
    private fun showFragment(transaction: FragmentTransaction, fragment: Fragment) {
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.mContentLayout, fragment)
            transaction.show(fragment)
        }
    }

    fun setupView() {
    }

     /**
      * Returns lowercase hex, two digits per byte, with small values zero-padded (byte 0x0a gives
      * "0a"), so the result is always 32 characters. It returns "" if MD5 is unavailable.
      * toByteArray encodes as UTF-8.
      */
     fun getMd5(inStr: String): String {
         var md5: MessageDigest? = null
         try {
             md5 = MessageDigest.getInstance("MD5")
         } catch (e: NoSuchAlgorithmException) {
             e.printStackTrace()
             return ""
         }

         val byteArray = inStr.toByteArray()
         val md5Bytes = md5.digest(byteArray)
         val hexValue = StringBuffer()
         for (i in md5Bytes.indices) {
             val `val` = md5Bytes[i].toInt() and 0xff
             if (`val` < 16) {
                 hexValue.append("0")
             }
             hexValue.append(Integer.toHexString(`val`))
         }
         return hexValue.toString()
     }
    /**
     * Requires a current profile and speedInfo, or the !! throws. getString and getInt throw
     * JSONException if sinfo lacks "authscheme", "enhost", "port", "password" or "id".
     */
    fun ssConnectAction(sinfo:JSONObject) {
        val preferences by lazy { SharedPreferencesUtils(App.myApplication!!) }

        val profile = Core.currentProfile!!.first

        profile.name = JSCS_DateManager.instance.speedInfo!!.getString("name")

        val authscheme = sinfo.getString("authscheme")
        profile.method = authscheme

        val ehost = sinfo.getString("enhost")
        profile.host = ehost
        profile.remotePort = sinfo.getInt("port")
        val password = sinfo.getString("password")
        profile.password = password
        profile.route = JSCS_DateManager.instance.getRouter()


        // Double quotes are removed from the stored DNS string before it becomes the profile's
        // remote DNS.
        profile.remoteDns = JSCS_DateManager.instance.preferences.dnss!!.replace("\"","")
        profile.udpdns = true
        var userinfo = JSONObject()

        var localpwd: String? = null
        val user = JSCS_DateManager.instance.localUser
        if (user != null) {
            localpwd = user.getString("password")
        }
        var uin = JSCS_DateManager.instance.uin
        userinfo.put("uid", JSCS_DateManager.instance.uid)
        val endT = JSCS_DateManager.instance.localUser?.getInt("vipendtime")
        if (JSCS_DateManager.instance.ispad) {
            userinfo.put("pad", "1")
        }
        // With no local password, pin is "none". Otherwise pin is characters 5 through 14 of the
        // 32-character hex digest, ten characters, because substring's end index is exclusive.
        if (TextUtils.isEmpty(localpwd)) {
            userinfo.put("pin", "none")
        } else {
            val md = getMd5(localpwd!!)
            val pin = md.substring(5,15)
            userinfo.put("pin",pin)
        }
        userinfo.put("entranceid", sinfo.getString("id"))
        userinfo.put("version", "2.1.2")
        userinfo.put("port", profile.remotePort)
        // Falls back to "1" when there is no local user or when "viptype" is missing.
        try {
            val ws_type = JSCS_DateManager.instance.localUser?.getString("viptype") ?: "1"
            userinfo.put("type", ws_type)
        } catch (e: JSONException) {
            userinfo.put("type", "1")
        }
        userinfo.put("uin", uin)
        userinfo.put("lasttime", endT)
        // Seconds since the epoch, sent as a string.
        userinfo.put("speedNo", (System.currentTimeMillis() / 1000).toString())
        userinfo.put("url", AppRequest.instance.API_DOMAIN)
        // A stored rules string must parse as a JSON object; when nothing is stored, an empty
        // object is sent.
        val rulesuses = preferences.rulesUrl
        if (rulesuses != null) {
            userinfo.put("rules", JSONObject(rulesuses))
        } else {
            userinfo.put("rules", JSONObject())
        }
        profile.userinfo = userinfo.toString()
        ProfileManager.updateProfile(profile)

        // The direct-boot copy is refreshed only when the edited profile is the active one.
        if (DataStore.profileId == profile.id) {  // updated current profile
            if (DataStore.directBootAware) DirectBoot.update()
        }

        // If the current state can stop, this stops the running service instead of starting it
        // with the new settings.
        toggle()
    }

    /**
     * A change of serviceMode rebinds the connection. The rebind is posted to the handler, so it
     * runs after the listener returns.
     */
    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String) {
        when (key) {
            "serviceMode" -> handler.post {
                connection.disconnect(this@MainActivity)
                connection.connect(this@MainActivity, this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set to 500 while the activity is started and back to 0 in onStop, so bandwidth updates
        // are requested only while the activity is visible.
        connection.bandwidthTimeout = 500
    }

    override fun onKeyShortcut(keyCode: Int, event: KeyEvent): Boolean {
        when {
            // Ctrl+G toggles the service. Keys other than Ctrl+G and Ctrl+T go to the toolbar menu
            // of the fragment in fragment_holder, in QWERTY mode unless the device keyboard is
            // numeric.
            keyCode == KeyEvent.KEYCODE_G && event.hasModifiers(KeyEvent.META_CTRL_ON) -> toggle()
            keyCode == KeyEvent.KEYCODE_T && event.hasModifiers(KeyEvent.META_CTRL_ON) -> {
            }
            else -> return (supportFragmentManager.findFragmentById(R.id.fragment_holder) as ToolbarFragment)
                .toolbar.menu.run {
                setQwertyMode(KeyCharacterMap.load(event.deviceId).keyboardType !=
                        KeyCharacterMap.NUMERIC)
                performShortcut(keyCode, event, 0)
            }
        }
        return true
    }

    /**
     * Each return to the foreground shows any pending offline notice and refreshes the user data.
     */
    override fun onResume() {
        super.onResume()
        checkOfflineContent()
        JSCS_DateManager.instance.refreshUser()
    }

    override fun onStop() {
        connection.bandwidthTimeout = 0
        super.onStop()
    }

    /**
     * Sends the task to the background instead of finishing, so the activity and its service
     * connection stay alive.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }

    /**
     * Undoes the listener, connection and EventBus registrations from onCreate and drops pending
     * handler posts, such as a queued serviceMode rebind. dataChanged asks the system to schedule
     * a backup.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataStore.publicStore.unregisterChangeListener(this)
        connection.disconnect(this)
        EventBus.getDefault().unregister(this)
        BackupManager(this).dataChanged()
        handler.removeCallbacksAndMessages(null)
    }
}
