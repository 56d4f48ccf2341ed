package com.seltetix.io.utils

import java.io.IOException
import java.net.InetAddress

object PingTool {
    /** Round-trip time to the host in milliseconds; throws when the host does not answer. */
    fun startPing(host: String): String {
        val start = System.nanoTime()
        if (!InetAddress.getByName(host).isReachable(3000)) throw IOException("$host unreachable")
        return ((System.nanoTime() - start) / 1_000_000).toString()
    }
}
