/*
 * Handles the reply to the user host's time-sync call. A reply goes to onTimeSyncResponse, which
 * stores the offset in appRequest.userTimeLimit. A transport failure switches the user host,
 * starts the sync again and reports the failure.
 */
package com.seltetix.io.utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SyncUserTimeCallback(
    private val url: String,
    private val appRequest: AppRequest,
    private val callBack: MyInterface?
) :
    Callback<String> {
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        onTimeSyncResponse(url, response, callBack) { appRequest.userTimeLimit = it }
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {
        // If USER_DOMAIN is userMainHost, it becomes userAssistantHost. Any other value becomes
        // userMainHost.
        appRequest.USER_DOMAIN =
            if (appRequest.USER_DOMAIN == appRequest.userMainHost) appRequest.userAssistantHost else appRequest.userMainHost
        // The repeated sync gets a null callback, so its outcome is not passed to this callBack.
        appRequest.syncUserTime(null)
        callBack?.onFailure(null)
    }


}
