/*
 * resultData calls refreshUserByid again for the stored uid with times + 1 (2 becomes 3), passing
 * the wrapped callBack rather than this object. onFailure forwards null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class RefreshUserByIdResponseCallback(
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
