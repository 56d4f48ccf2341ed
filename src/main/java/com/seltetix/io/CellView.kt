/*
 * Holds references to a list row's title text and frame layout, looked up once when the holder is
 * created.
 */
package com.seltetix.io

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CellView(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.section_item_name)
    val mainCell: FrameLayout = view.findViewById(R.id.mine_cell)
}
