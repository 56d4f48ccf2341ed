/*
 * resultData calls request.googlePrepareOrder with the stored packageno, times plus one and the
 * same callBack; onFailure sends null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class GooglePrepareOrderRetryOnFailure(private val request:AppRequest, val packageno:String, val times:Int, private val callBack: MyInterface):MyInterface {
    override fun resultData(data: JSONObject) {
        request.googlePrepareOrder(packageno,times+1, callBack)
    }

    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
