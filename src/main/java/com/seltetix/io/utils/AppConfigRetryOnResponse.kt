/*
 * resultData ignores the received JSON and calls request.appConfig with times plus one; onFailure
 * is a no-op.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class AppConfigRetryOnResponse(private val request: AppRequest, val times:Int):MyInterface{
    override fun resultData(data: JSONObject) {
        request.appConfig(times+1, )
    }
    override fun onFailure(json: JSONObject?) {}
}
