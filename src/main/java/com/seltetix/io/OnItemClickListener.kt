/*
 * Callback that receives the adapter position of a tapped row.
 */
package com.seltetix.io

interface OnItemClickListener {
    fun click(position: Int)
}
