package com.seltetix.io.utils

import org.json.JSONObject

/**
 * Reply callback of every AppRequest call: resultData gets the decrypted reply, onFailure a
 * transport failure or an empty reply (null).
 */
interface MyInterface {
    fun resultData(data: JSONObject)
    fun onFailure(data: JSONObject?)
}
