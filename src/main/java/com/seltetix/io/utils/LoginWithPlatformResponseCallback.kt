/*
 * resultData calls loginWithPlatform again with the stored platform and unionId, times + 1 (0
 * becomes 1) and the wrapped callBack. onFailure drops the response and forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithPlatformResponseCallback(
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
