/*
 * resultData ignores its JSON and calls request.findPasswordCode with stored email, password, yzm,
 * times plus one and callBack; onFailure sends null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class FindPasswordCodeRetryOnResponse(private val request:AppRequest, val email:String,val password:String,val yzm:String, val times:Int, private val callBack: MyInterface):MyInterface{
    override fun resultData(data: JSONObject) {
        request.findPasswordCode(email,password,yzm,times+1, callBack)
    }
    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
