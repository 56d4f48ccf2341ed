/*
 * Handles a Retrofit response from a host probe and updates the shared AppRequest state for one of
 * three host groups chosen by type: 1 for the API, 2 for pay, 3 for user. A successful, non-empty
 * JSON body with code 200 sets that group's time offset. Whichever of the group's main or
 * assistant hosts equals host gets its flag set, and the group's domain is then chosen with main
 * preferred. The first API and first pay answers also start one-time follow-up work and EventBus
 * FirstGetNetwork posts. Failures and bodies that do not parse as JSON leave all state untouched.
 */
package com.seltetix.io.utils

import com.seltetix.io.FirstGetNetwork
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirstSyncTimeCallback(private val url:String,private val type:Int,private val request: AppRequest,private val host:String) :
    Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val resultData = response.body()
                    // A null or empty body is ignored the same way as a failed response.
                    if(null!=resultData && resultData.length>0){
                        // A body that is not JSON is skipped; no flag or domain is changed.
                        val json = try { JSONObject(resultData) } catch (e: JSONException) { return }

                        // Logs the url and raw body to standard output before any state changes.
                        System.out.println("${url}接口回调：${resultData}")
                        when(type){
                            1->{
                                if(json.has("code") && json.getInt("code")==200){
                                    // Server time in data minus local epoch seconds; data 1060 at
                                    // local time 1000 stores 60. Without code 200 the old offset
                                    // stays.
                                    request.apiTimeLimit = json.getInt("data") - System.currentTimeMillis()/1000
                                }
                                // host may match main, assistant or neither; only a match sets a
                                // flag, and no flag is cleared here.
                                if(request.apiMainHost==host){
                                    request.apiMain = true
                                }
                                if(request.apiAssistantHost==host){
                                    request.apiAssistant = true
                                }
                                // Main wins when both flags are set; with neither set, API_DOMAIN
                                // keeps its current value.
                                if(request.apiMain){
                                    request.API_DOMAIN = request.apiMainHost
                                }else if(request.apiAssistant){
                                    request.API_DOMAIN = request.apiAssistantHost
                                }
                                // The flag is cleared before the follow-up calls, so later type 1
                                // responses skip this block.
                                if(request.isFirstApi){
                                    request.isFirstApi = false
                                    JSCS_DateManager.getInstance().refreshSpeedList()
                                    request.appConfig(0)
                                    EventBus.getDefault().post(FirstGetNetwork(1))
                                    EventBus.getDefault().post(FirstGetNetwork(2))  //第一次api初始化完成后直接获取一次时间再获取支付域名
                                }
                            }
                            // Pay group: same steps using the cb fields, PAY_DOMAIN and
                            // isFirstPay.
                            2->{
                                if(json.has("code") && json.getInt("code")==200){
                                    request.cbTimeLimit = json.getInt("data") - System.currentTimeMillis()/1000
                                }
                                if(request.payMainHost==host){
                                    request.cbMain = true
                                }
                                if(request.payAssistantHost==host){
                                    request.cbAssistant = true
                                }
                                if(request.cbMain){
                                    request.PAY_DOMAIN = request.payMainHost
                                }else if(request.cbAssistant){
                                    request.PAY_DOMAIN = request.payAssistantHost
                                }
                                // Only the first pay answer posts FirstGetNetwork(3).
                                if(request.isFirstPay){
                                    request.isFirstPay = false
                                    EventBus.getDefault().post(FirstGetNetwork(3))
                                }
                            }
                            // User group: same offset and domain steps as the other groups, with
                            // no first-time follow-up.
                            3->{
                                if(json.has("code") && json.getInt("code")==200){
                                    request.userTimeLimit = json.getInt("data") - System.currentTimeMillis()/1000
                                }
                                if(request.userMainHost==host){
                                    request.userMain = true
                                }
                                if(request.userAssistantHost==host){
                                    request.userAssistant = true
                                }
                                if(request.userMain){
                                    request.USER_DOMAIN = request.userMainHost
                                }else if(request.userAssistant){
                                    request.USER_DOMAIN = request.userAssistantHost
                                }
                            }
                        }
                    }
                }
            }

            /**
             * Transport errors are ignored; no offset, flag or domain changes.
             */
            override fun onFailure(call: Call<String>, t: Throwable) {}
        }
