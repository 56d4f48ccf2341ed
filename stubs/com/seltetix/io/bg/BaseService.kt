// Stand-in for the VPN core library's BaseService: the service states and the actions that the
// running tunnel service listens for.
package com.seltetix.io.bg

object BaseService {
    enum class State(val canStop: Boolean = false) {
        Idle, Connecting(true), Connected(true), Stopping, Stopped
    }

    object Action {
        const val RELOAD = "com.seltetix.io.RELOAD"
        const val CLOSE = "com.seltetix.io.CLOSE"
    }
}
