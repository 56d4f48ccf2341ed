/*
 * A callback pair for order creation: success carries the reply and the channel type, and failure
 * carries a reply that may be null.
 */
package com.seltetix.io.utils

import org.json.JSONObject

/**
 * Reply callback of wxOrAlipayCreateOrder, which also hands back the channel type it was asked for.
 */
interface MyPayInterface {
    fun resultData(data: JSONObject, channelType: Int)
    fun onFailure(data: JSONObject?)
}
