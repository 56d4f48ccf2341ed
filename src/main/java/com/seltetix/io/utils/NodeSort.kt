/*
 * Each value must be a numeric string. sortedBy is stable, so ids with equal pings keep their key
 * order.
 */
package com.seltetix.io.utils

import org.json.JSONObject

object NodeSort {
    /** Node ids ordered by their stored ping, fastest first. */
    fun sortNodes(pingResults: JSONObject): List<String> =
        pingResults.keys().asSequence().sortedBy { pingResults.getString(it).toInt() }.toList()
}
