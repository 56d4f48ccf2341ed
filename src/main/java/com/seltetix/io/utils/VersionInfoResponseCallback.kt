/*
 * resultData calls versionInfo again with times + 1 (2 becomes 3) and the wrapped callBack.
 * onFailure drops the response and forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class VersionInfoResponseCallback(
    private val appRequest: AppRequest,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.versionInfo(times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
