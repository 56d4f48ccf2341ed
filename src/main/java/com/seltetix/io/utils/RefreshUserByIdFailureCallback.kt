/*
 * A result calls appRequest.refreshUserByid again for the same uid, with times plus one and the
 * original callBack. A failure reaches callBack as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class RefreshUserByIdFailureCallback(
    private val appRequest: AppRequest,
    private val uid: String,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.refreshUserByid(uid, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
