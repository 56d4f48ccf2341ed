/*
 * Sends signed requests to the user traffic endpoint and keeps a clock offset to the server.
 * updateTraffic strips fields from the caller's JSON, and getRequestUrl adds device and timestamp
 * parameters, signs them through BGrequestTool and builds the query. The response is URL-decoded
 * and decrypted with that request's token by decodeByStr. A code 701 reply makes syncTime refetch
 * the server time into timeLimit, after which updateTraffic runs again with a higher attempt
 * count. timeLimit and API_DOMAIN live in the one shared instance.
 */
package com.seltetix.io.utils

import android.os.Build

import com.example.jscsnetwrok.ServiceClient

import java.net.URLDecoder

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BGRequest{

    private val usertr = "/user/tr";
    private val synctimeUrl = "/untoken/timestamp";

    // Offset in seconds between server time and local time
    var timeLimit:Long = 0L;

    /**
     * Taken from the first updateTraffic call's "url" and then kept; the offline branch of
     * syncTime builds its address from it.
     */
    private var API_DOMAIN:String? = null;

    private object SingletonHolder {
        val holder = BGRequest()
    }
    companion object {
        val instance = SingletonHolder.holder

    }

    // Returns false when the server answered with code 701, which triggers a time resync
    fun checkTime(json: JSONObject):Boolean{
        if (json.has("code")  && json.getInt("code") == 701 ){
            return false;
        }
        return true;
    }

    fun syncTime(isOnLine:Boolean,callBack: TRInterface){
        var apiUrl = if (isOnLine) { "https://api.speedlink.example"+ synctimeUrl }else{ API_DOMAIN + synctimeUrl}

        ServiceClient.getService().test(apiUrl).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                callBack.onFaile(null);
            }
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val stringData = response.body()
                    if ((stringData is String) && stringData.length>0) {
                        try {
                            var json = JSONObject(stringData);
                            val curretTime = System.currentTimeMillis() / 1000
                            // Server seconds minus local seconds, e.g. server 1000 and local 940
                            // give 60, which getRequestUrl then adds to every _t.
                            timeLimit = json.getInt("data")-curretTime
                        } catch (e: JSONException) {
                            // A body that is not JSON, or without a numeric data, counts as failure.
                            callBack.onFaile(null);
                            return
                        }
                        // Success carries an empty object; callers only learn that timeLimit was
                        // updated.
                        callBack.resultDatas(JSONObject());
                    } else {
                        callBack.onFaile(null);
                    }
                } else {
                    callBack.onFaile(null);
                }
            }
        })
    }

    fun updateTraffic(json: JSONObject,times:Int,callBack: TRInterface) {
        if (API_DOMAIN == null) {
            API_DOMAIN = json.getString("url");
        }
        // These keys are removed so they are not sent as parameters. The caller's object is
        // changed in place, and a retry passes the same object back still holding the previous
        // token, which is removed here before re-signing.
        json.remove("url");
        json.remove("rules");
        json.remove("lasttime");
        json.remove("token");

        var (parstr, token) = getRequestUrl(usertr,json)
        var apiUrl = API_DOMAIN+parstr;
        println(apiUrl);
        ServiceClient.getService().test(apiUrl).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                println("error  error--------------");
                callBack.onFaile(null);
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val stringData = response.body()
                    if (stringData is String && stringData.length>0) {
                        // decodeByStr yields an empty object on any failure, which passes
                        // checkTime and reaches resultDatas as empty data.
                        var data = decodeByStr(stringData,token);
                        if (checkTime(data)) {
                            val jsonstr = data.toString() + "--------------"
                            println(jsonstr);
                            callBack.resultDatas(data);
                        }else{
                            // Each resync retries with times + 1, so a call started at 0 resyncs
                            // at most three times before a further 701 fails.
                            if (times > 2){
                                callBack.onFaile(null);
                                return
                            }
                            syncTime(false, object : TRInterface{
                                override fun resultDatas(result: JSONObject) {
                                    updateTraffic(json,times+1,callBack)
                                }
                                override fun onFaile(result: JSONObject?){
                                    callBack.onFaile(null);
                                }
                            });
                        }
                    } else {
                        callBack.onFaile(null);
                    }
                } else {
                    println("succes  error--------------");
                    callBack.onFaile(null);
                }
            }
        })
    }

    fun getRequestUrl(url:String,pars:JSONObject): Result {
        try {
            pars.put("version","2.1.2");
            pars.put("salt","YOUR_SALT");
            pars.put("sys",Build.VERSION.RELEASE);
            pars.put("device","ANDROID");
            // Local seconds shifted by the server offset, so the timestamp matches the server
            // clock.
            pars.put("_t",(System.currentTimeMillis()/1000 + timeLimit).toString());

            // Spaces are stripped below, so model "Pixel 7" with a "pad" key becomes
            // "iPad_Pixel7".
            var equ : String = Build.MODEL ?: "Android";
            if (pars.has("pad")){
                equ = "iPad_" + equ;
            }
            equ = equ.replace(" ","");
            pars.put("equ",equ);
        }catch (e: JSONException){
            e.printStackTrace();
        }
        // Expected to put "token" into pars; getString below throws JSONException if it is absent.
        BGrequestTool.getParsWithToken(pars);
        // Salt is part of the signed parameters but is dropped before the query string is built.
        pars.remove("salt");
        var token = pars.getString("token");
        var parstr = BGrequestTool.getRequestUrl(url,pars);
        return Result(parstr,token)
    }

    internal fun decodeByStr(encoded: String, key: String):JSONObject {
        try {
            var encodedinfo = URLDecoder.decode(encoded,"UTF-8");
            // The token returned by getRequestUrl for the same request is the decryption key.
            var decodedinfo = BGAES_Tool().decrypt(encodedinfo,key);
            return  JSONObject(decodedinfo);
        }catch (e:Exception) {
            return JSONObject()
        }
    }

    data class Result(val parstr: String, val token: String)
}
