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
        onTimeSyncResponse(url, response, callBack) { appRequest.apiTimeLimit = it }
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

/**
 * The reply of a host's timestamp call, shared by the api, pay and user syncs: a 200 with a
 * numeric data stores the server-minus-local offset through setOffset; a reply without code 200
 * leaves it unchanged. Both call resultData. A failed status, an empty body, a body that is not
 * JSON or a 200 without a numeric data call onFailure.
 */
internal fun onTimeSyncResponse(url: String, response: Response<String?>, callBack: MyInterface?, setOffset: (Long) -> Unit) {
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
                        setOffset(time - now) //服务器 时间戳 减去 本地时间戳
                    }
                }
            } catch (e: JSONException) {
                callBack?.onFailure(null)
                return
            }
            callBack?.resultData(JSONObject())
        } else {
            callBack?.onFailure(null)
        }
    } else {
        callBack?.onFailure(null)
    }
}
