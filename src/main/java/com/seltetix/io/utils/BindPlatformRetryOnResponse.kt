/*
 * resultData ignores its JSON and calls request.bindPlatform with the stored platform, uincode,
 * times plus one and callBack; onFailure passes null to callBack.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class BindPlatformRetryOnResponse(private val request:AppRequest, val platform:String, val uincode:String, val times:Int, private val callBack: MyInterface):MyInterface{
    override fun resultData(data: JSONObject) {
        request.bindPlatform(platform,uincode,times+1, callBack)
    }
    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
