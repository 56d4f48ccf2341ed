/*
 * resultData calls loginWithEmail again with the stored email and password, times + 1 (1 becomes
 * 2) and the wrapped callBack. onFailure drops the received response and forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithEmailResponseCallback(
    private val appRequest: AppRequest,
    private val email: String,
    private val password: String,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.loginWithEmail(email, password, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
