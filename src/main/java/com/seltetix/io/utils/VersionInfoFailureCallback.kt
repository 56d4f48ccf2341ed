/*
 * A result calls appRequest.versionInfo again with times plus one and the original callBack. A
 * failure reaches callBack as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class VersionInfoFailureCallback(
    private val appRequest: AppRequest,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.versionInfo(times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
