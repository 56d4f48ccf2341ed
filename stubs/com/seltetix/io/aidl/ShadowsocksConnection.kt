// Stand-in for the VPN core library's connection to its service: binds the tunnel service and
// passes its state changes to the callback on the given handler.
package com.seltetix.io.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import com.seltetix.io.bg.BaseService
import com.seltetix.io.bg.TunnelService

/**
 * listenForDeath is ignored, so onBinderDied is never called here, unlike the library's
 * connection.
 */
class ShadowsocksConnection(private val handler: Handler = Handler(), private var listenForDeath: Boolean = false) :
    ServiceConnection {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    private var connectionActive = false
    private var callback: Callback? = null
    private val relay = object : Callback {
        override fun stateChanged(state: BaseService.State, profileName: String?, msg: String?) {
            handler.post { callback?.stateChanged(state, profileName, msg) }
        }
        override fun onServiceConnected(service: IShadowsocksService) {}
    }
    private var service: IShadowsocksService? = null
    /**
     * Only stored: trafficUpdated and trafficPersisted are never called, whereas the library's
     * connection starts traffic listening at this interval.
     */
    var bandwidthTimeout = 0L

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        val service = binder as IShadowsocksService
        this.service = service
        service.registerCallback(relay)
        callback?.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
        callback?.onServiceDisconnected()
    }

    fun connect(context: Context, callback: Callback) {
        if (connectionActive) return
        connectionActive = true
        this.callback = callback
        context.bindService(Intent(context, TunnelService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect(context: Context) {
        service?.unregisterCallback(relay)
        if (connectionActive) try { context.unbindService(this) } catch (_: IllegalArgumentException) { }
        connectionActive = false
        service = null
        callback = null
    }
}
