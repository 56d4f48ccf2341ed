/*
 * Carries an order's type and package specification as two immutable strings.
 */
package com.seltetix.io

class CreateGooglePlayOrder(
        val type : String,//订单类型
        val packageNo : String//规格
)
