/*
 * Holds the views of one list cell for a RecyclerView adapter, looking each up by id once when the
 * holder is created so binding can reuse them; vipImage is kept private.
 */
package com.seltetix.io

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class ModelCellView(view: View) : RecyclerView.ViewHolder(view) {
    val rootLayout: LinearLayout = view.findViewById(R.id.cell_layout)
    val modeNameLable: TextView = view.findViewById(R.id.modeName)
    val modeDesLable: TextView = view.findViewById(R.id.modeDesc)
    val modeContentLable: TextView = view.findViewById(R.id.modeContent)
    val selectImg: ImageView = view.findViewById(R.id.section_item_checkbox)
    private val vipImage: ImageView = view.findViewById(R.id.vipImage)
}
