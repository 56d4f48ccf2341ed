/*
 * resultData calls loginWithUin again for the stored uin, with times + 1 and the wrapped callBack.
 * onFailure discards the received response and forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithUinResponseCallback(
    private val appRequest: AppRequest,
    private val uin: String,
    private val times: Int,
    private val callBack: MyInterface
) : MyInterface {

    override fun resultData(data: JSONObject) {
        appRequest.loginWithUin(uin, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
