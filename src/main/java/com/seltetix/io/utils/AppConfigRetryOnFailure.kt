/*
 * On resultData, calls request.appConfig again with times plus one; onFailure does nothing.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class AppConfigRetryOnFailure(private val request:AppRequest, val times:Int):MyInterface {

    override fun resultData(data: JSONObject) {
        request.appConfig(times+1, )
    }

    override fun onFailure(json: JSONObject?) {}
}
