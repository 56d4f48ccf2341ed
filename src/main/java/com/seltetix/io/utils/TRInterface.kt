package com.seltetix.io.utils

import org.json.JSONObject

/**
 * Both callbacks get a JSONObject, one for results and one for failures.
 */
interface TRInterface {
    fun resultData(jsonObject: JSONObject)
    fun onFailure(jsonObject: JSONObject)
}
