/*
 * Bridges to utils.MyInterface: its resultData and onFailure forward to resultDatas and onFaile,
 * so implementers write only those two.
 */
package com.seltetix.io.Utils

import org.json.JSONObject

/**
 * Result callback: onFaile may receive null, while resultDatas always gets a non-null object.
 */
interface MyInterface : com.seltetix.io.utils.MyInterface {
    fun onFaile(datas: JSONObject?)
    fun resultDatas(datas: JSONObject)

    override fun resultData(data: JSONObject) = resultDatas(data)
    override fun onFailure(data: JSONObject?) = onFaile(data)
}
