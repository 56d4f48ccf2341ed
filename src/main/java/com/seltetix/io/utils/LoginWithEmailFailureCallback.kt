/*
 * A result calls appRequest.loginWithEmail again with the same email and password, times plus one
 * and the caller's callBack. A failure reaches callBack as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class LoginWithEmailFailureCallback(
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
