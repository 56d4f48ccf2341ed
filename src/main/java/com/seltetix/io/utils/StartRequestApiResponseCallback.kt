/*
 * resultData calls startRequestApi again with the stored info reference, times + 1 and the wrapped
 * callBack. onFailure drops the response and forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class StartRequestApiResponseCallback(
    private val appRequest: AppRequest,
    private val info: JSONObject,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.startRequestApi(info, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
