/*
 * Immutable data holder for an icon, a title, content text and an integer type, compared by value.
 */
package com.seltetix.io.bean

data class ConnectionModelBean(
    val icon: Int,
    val title: String,
    val content: String,
    val type: Int)
