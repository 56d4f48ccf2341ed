package com.seltetix.io.utils

import org.json.JSONObject

/**
 * resultDatas gets the reply; onFaile gets null on a transport failure or an empty reply.
 */
interface TRInterface {
    fun resultDatas(jsonObject: JSONObject)
    fun onFaile(jsonObject: JSONObject?)
}
