/*
 * resultData ignores its JSON and calls request.findPasswordEmail with the stored email, times
 * plus one and callBack; onFailure sends null onward.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class FindPasswordEmailRetryOnResponse(private val request:AppRequest, val email:String,val times:Int, private val callBack: MyInterface):MyInterface{
    override fun resultData(data: JSONObject) {
        request.findPasswordEmail(email,times+1, callBack)
    }
    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
