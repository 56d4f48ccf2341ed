/*
 * A result calls appRequest.loginWithUin again with the same uin, times plus one and the original
 * callBack. Failures reach callBack as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithUinFailureCallback(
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
