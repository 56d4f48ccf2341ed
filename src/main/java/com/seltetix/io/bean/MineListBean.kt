/*
 * Immutable list entry made of an icon Int, a name and an integer type.
 */
package com.seltetix.io.bean

data class MineListBean(
    val icon: Int,
    val name: String,
    val type: Int)
