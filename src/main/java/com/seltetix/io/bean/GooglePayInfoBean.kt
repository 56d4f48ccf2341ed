/*
 * Immutable pair of a purchase token and its sku, compared by value.
 */
package com.seltetix.io.bean

data class GooglePayInfoBean(
    val purchaseToken: String,
    val sku: String
)
