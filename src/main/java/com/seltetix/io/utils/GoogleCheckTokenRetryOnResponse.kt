/*
 * resultData ignores its JSON and calls request.googleCheckToken with stored google_token,
 * google_pay_type, package_no, times plus one and callBack; onFailure sends null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class GoogleCheckTokenRetryOnResponse(private val request:AppRequest, val google_token:String,val google_pay_type:String,val package_no:String, val times:Int, private val callBack: MyInterface):MyInterface{
    override fun resultData(data: JSONObject) {
        request.googleCheckToken(google_token,google_pay_type,package_no,times+1, callBack)
    }
    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
