/*
 * A result calls appRequest.startRequestApi again with the same info object, times plus one and
 * the original callBack. A failure reaches callBack as onFailure(null).
 */
package com.seltetix.io.utils

import org.json.JSONObject

internal class StartRequestApiFailureCallback(
    private val appRequest: AppRequest,
    private val info: JSONObject,
    private val times: Int,
    private val callBack: MyInterface
) :
    MyInterface {
    override fun resultData(data: JSONObject) {
        appRequest.startRequestApi(info, times + 1, callBack)
    }

    override fun onFailure(response: JSONObject?) {
        callBack.onFailure(null)
    }
}
