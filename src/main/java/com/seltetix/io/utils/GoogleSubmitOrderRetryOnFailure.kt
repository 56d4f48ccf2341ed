/*
 * resultData calls request.googleSubmitOrder with the stored payno and google_token, times plus
 * one and the same callBack; onFailure sends null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class GoogleSubmitOrderRetryOnFailure(private val request:AppRequest, val payno:String,val google_token:String, val times:Int, private val callBack: MyInterface):MyInterface {
    override fun resultData(data: JSONObject) {
        request.googleSubmitOrder(payno,google_token,times+1, callBack)
    }
    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
