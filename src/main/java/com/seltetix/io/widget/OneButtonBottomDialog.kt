/*
 * Shows a bottom-sheet dialog with a title, a message and one confirm button. onCreate inflates
 * the layout, stretches the window to full size, clears the sheet container's background and
 * applies the cancelable flag. It then wires the button to report 2 to the listener before
 * closing.
 */
package com.seltetix.io.widget

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.shape.view.ShapeButton
import com.seltetix.io.R

class OneButtonBottomDialog(
    mContext: Context, private val title: String? = "温馨提示",
    private val content: String, private val confirmText: String = "确认",
    private val cancelable: Boolean = true,
    private val listener: (index: Int) -> Unit
) : BottomSheetDialog(mContext) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_one_button)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Clears the default sheet container background so only the inflated layout's own drawing
        // shows.
        window?.findViewById<FrameLayout>(com.seltetix.io.R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.color_00000000)

        this.setCancelable(cancelable)
        // The single cancelable flag controls both the back key and taps outside the sheet.
        this.setCanceledOnTouchOutside(cancelable)

        findViewById<TextView>(R.id.tvTitle)!!.text = title
        findViewById<ShapeButton>(R.id.btnConfirm)!!.text = confirmText
        findViewById<TextView>(R.id.tvContent)!!.text = content

        findViewById<ShapeButton>(R.id.btnConfirm)!!.setOnClickListener {
            // The index 2 for confirm matches the confirm index used by the two-button dialog.
            listener(2)
            dismiss()
        }
    }

}
