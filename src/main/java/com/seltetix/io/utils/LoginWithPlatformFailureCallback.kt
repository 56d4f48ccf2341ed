/*
 * A result calls appRequest.loginWithPlatform again with the same platform and unionId, times plus
 * one and the original callBack. A failure is passed on as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithPlatformFailureCallback(
    private val appRequest: AppRequest,
    private val platform: String,
    private val unionId: String,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.loginWithPlatform(platform, unionId, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
