// Stand-in for the VPN core library's service interface (a local binder here, not AIDL).
package com.seltetix.io.aidl

interface IShadowsocksService {
    /** The ordinal of the service's BaseService.State. */
    val state: Int
    fun registerCallback(cb: ShadowsocksConnection.Callback)
    fun unregisterCallback(cb: ShadowsocksConnection.Callback)
}
