/*
 * Immutable pair of an icon Int and a name, compared by value.
 */
package com.seltetix.io.bean

data class VipEquityBean(val icon: Int,
                         val name: String)
