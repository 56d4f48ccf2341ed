/*
 * resultData calls request.appPackages again with times plus one and the same callBack; onFailure
 * passes null to callBack.onFailure.
 */
package com.seltetix.io.utils

import org.json.JSONObject

class AppPackagesRetryOnFailure(private val request:AppRequest, val times:Int, private val callBack: MyInterface):MyInterface {
    override fun resultData(data: JSONObject) {
        request.appPackages(times+1, callBack)
    }

    override fun onFailure(json: JSONObject?) {
        callBack?.onFailure(null)
    }
}
