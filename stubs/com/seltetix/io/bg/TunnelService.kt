// Stand-in for the VPN core library's VPN service. It walks the service states, tells the bound
// callbacks each change and, when connected, reports the session through BGRequest.updateTraffic
// with the profile's userinfo; a refusal stops it and leaves the reply in MMKV "last_offline".
// The tunnel itself is a device: it only holds the node it would connect to and moves no packets.
package com.seltetix.io.bg

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Binder
import android.os.IBinder
import com.seltetix.io.Core
import com.seltetix.io.aidl.IShadowsocksService
import com.seltetix.io.aidl.ShadowsocksConnection
import com.seltetix.io.database.Profile
import com.seltetix.io.utils.BGRequest
import com.seltetix.io.utils.TRInterface
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class TunnelService : VpnService() {
    var state = BaseService.State.Idle
        private set
    /** The node the tunnel stands for: host, port, method and password of the profile. */
    var node: Profile? = null
        private set
    private val callbacks = mutableSetOf<ShadowsocksConnection.Callback>()

    inner class LocalBinder : Binder(), IShadowsocksService {
        override val state get() = this@TunnelService.state.ordinal
        override fun registerCallback(cb: ShadowsocksConnection.Callback) { callbacks.add(cb) }
        override fun unregisterCallback(cb: ShadowsocksConnection.Callback) { callbacks.remove(cb) }
        val service get() = this@TunnelService
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BaseService.Action.CLOSE) stop() else if (state == BaseService.State.Connected) start()
        }
    }

    override fun onCreate() {
        super.onCreate()
        registerReceiver(receiver, IntentFilter(BaseService.Action.CLOSE).apply { addAction(BaseService.Action.RELOAD) })
    }

    override fun onBind(intent: Intent): IBinder? = if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else LocalBinder()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!state.canStop) start()
        return START_NOT_STICKY
    }

    private fun changeState(s: BaseService.State, msg: String? = null) {
        state = s
        callbacks.toList().forEach { it.stateChanged(s, node?.name, msg) }
    }

    private fun start() {
        val profile = Core.currentProfile?.first
        node = profile
        changeState(BaseService.State.Connecting)
        if (profile == null || profile.host.isNullOrEmpty()) return stop("未选择节点")
        changeState(BaseService.State.Connected)
        val userinfo = profile.userinfo ?: return
        BGRequest.instance.updateTraffic(JSONObject(userinfo), 0, object : TRInterface {
            override fun resultDatas(jsonObject: JSONObject) {
                if (jsonObject.has("code") && jsonObject.getInt("code") != 200 && state == BaseService.State.Connected) {
                    MMKV.defaultMMKV().encode("last_offline", jsonObject.toString())
                    stop(jsonObject.optString("msg"))
                }
            }

            override fun onFaile(jsonObject: JSONObject?) {}
        })
    }

    fun stop(msg: String? = null) {
        if (!state.canStop) return
        changeState(BaseService.State.Stopping)
        node = null
        changeState(BaseService.State.Stopped, msg)
        stopSelf()
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
