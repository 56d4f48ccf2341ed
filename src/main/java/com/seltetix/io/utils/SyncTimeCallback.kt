package com.seltetix.io.utils

import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SyncTimeCallback(
    private val url: String,
    private val appRequest: AppRequest,
    private val callBack: MyInterface?
) :
    Callback<String> {
    override fun onResponse(call: Call<String?>, response: Response<String?>) {
        if (response.isSuccessful) {
            val info = response.body()
            if (info != null && info.length > 0) {
                try {
                    val json = JSONObject((info))
                    println("${url}接口回调：$info")
                    if (json.has("code")) {
                        val code = json.getInt("code")
                        if (code == 200) {
                            val time = json.getInt("data")
                            val now = System.currentTimeMillis() / 1000
                            // Offset in seconds: server 1000 minus local 990 stores 10.
                            appRequest.apiTimeLimit = time - now //服务器 时间戳 减去 本地时间戳
                        }
                    }
                } catch (e: JSONException) {
                    // A body that is not JSON, or a 200 whose data is missing or not numeric,
                    // counts as failure.
                    callBack?.onFailure(null)
                    return
                }
                // Also reached when code is absent or not 200, leaving apiTimeLimit unchanged.
                callBack?.resultData(JSONObject())
            } else {
                // A null or empty body counts as failure.
                callBack?.onFailure(null)
            }
        } else {
            callBack?.onFailure(null)
        }
    }

    override fun onFailure(call: Call<String?>, t: Throwable) {
        // Swaps main and assistant api hosts; any other value becomes the main host.
        appRequest.API_DOMAIN =
            if (appRequest.API_DOMAIN == appRequest.apiMainHost) appRequest.apiAssistantHost else appRequest.apiMainHost
        // Resyncs against the new host with no callback.
        appRequest.syncTime(null)
        callBack?.onFailure(null)
    }


}
