// Stand-in for the VPN core library's traffic counters.
package com.seltetix.io.aidl

data class TrafficStats(var txRate: Long = 0, var rxRate: Long = 0, var txTotal: Long = 0, var rxTotal: Long = 0)
