/*
 * Times a reachability check to a host. The time includes the name lookup, and any IOException
 * counts as no answer.
 */
package com.seltetix.io.utils

import java.io.IOException
import java.net.InetAddress

object PingTool {
    /** Round-trip time to the host in milliseconds, or "timeout" when the host does not answer. */
    fun startPing(host: String): String {
        val start = System.nanoTime()
        // Waits at most 3000 ms for an answer.
        val reachable = try { InetAddress.getByName(host).isReachable(3000) } catch (e: IOException) { false }
        return if (reachable) ((System.nanoTime() - start) / 1_000_000).toString() else "timeout"
    }
}
