/*
 * resultData calls sendEmail again for the stored email, with times + 1 and the wrapped callBack.
 * onFailure discards the response and forwards null to it.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class SendEmailResponseCallback(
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
