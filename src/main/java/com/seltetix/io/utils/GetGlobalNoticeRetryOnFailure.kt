/*
 * resultData calls request.getGlobalNotice again with times plus one and the same callBack;
 * onFailure passes null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class GetGlobalNoticeRetryOnFailure(private val request:AppRequest, val times:Int, private val callBack: MyInterface):MyInterface {
    override fun resultData(data: JSONObject) {
        request.getGlobalNotice(times+1, callBack)
    }

    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
