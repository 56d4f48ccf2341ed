/*
 * Pairs the current node's JSON with a flag for showing the buy view.
 */
package com.seltetix.io

import org.json.JSONObject

class EventConnectAction (
    val currentNode : JSONObject,//当前节点
    val isToBuyView:Boolean
)
