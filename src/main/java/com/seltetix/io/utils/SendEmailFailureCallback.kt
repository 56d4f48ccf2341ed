/*
 * A result calls appRequest.sendEmail again for the same email, with times plus one and the
 * original callBack. A failure is forwarded as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class SendEmailFailureCallback(
    private val appRequest: AppRequest,
    private val email: String,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.sendEmail(email, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
