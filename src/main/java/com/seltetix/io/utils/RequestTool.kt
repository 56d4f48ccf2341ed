/*
 * Builds both the signature and the GET URL from the same key-sorted pairs. getRequestUrl includes
 * a token only if getParsWithToken has already put one into the JSON.
 */
package com.seltetix.io.utils

import java.net.URLEncoder
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Signs a request: the token is the md5 of the parameters (salt included) sorted by key and
 * joined as k=v&k=v. The reply comes back encrypted with that token (see AES_Tool).
 */
object RequestTool {
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun sortedPairs(json: JSONObject) = json.keys().asSequence().sorted().map { it to json.get(it).toString() }

    fun getParsWithToken(json: JSONObject) {
        // Removing any old token keeps it out of the hashed text, so signing the same parameters
        // twice gives the same token.
        json.remove("token")
        // Example: {b:2, a:1} hashes "a=1&b=2". Values are hashed raw here, but URL-encoded in
        // getRequestUrl.
        json.put("token", md5(sortedPairs(json).joinToString("&") { "${it.first}=${it.second}" }))
    }

    fun getRequestUrl(url: String, json: JSONObject): String =
        url + "?" + sortedPairs(json).joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
}

typealias BGrequestTool = RequestTool
