/*
 * Handles the reply to the pay host's time-sync call. A reply goes to onTimeSyncResponse, which
 * stores the offset in appRequest.cbTimeLimit. A transport failure switches the pay host, starts
 * the sync again and reports the failure.
 */
package com.seltetix.io.utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SyncPayTimeCallback(
    private val url: String,
    private val appRequest: AppRequest,
    private val callBack: MyInterface?
) :
    Callback<String> {
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        onTimeSyncResponse(url, response, callBack) { appRequest.cbTimeLimit = it }
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {
        // If PAY_DOMAIN is payMainHost, it becomes payAssistantHost. Any other value, the
        // assistant host included, becomes payMainHost.
        appRequest.PAY_DOMAIN =
            if (appRequest.PAY_DOMAIN == appRequest.payMainHost) appRequest.payAssistantHost else appRequest.payMainHost
        // The repeated sync gets no callback, so this callBack hears of the failure only through
        // the next line.
        appRequest.syncPayTime(null)
        callBack?.onFailure(null)
    }


}
