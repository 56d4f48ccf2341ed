/*
 * Shows a bottom-sheet dialog with a title, a message and cancel and confirm buttons. The buttons
 * report 1 and 2 to the listener and then close the dialog. When isPrivacy is set, the message
 * comes from the privacy_tips resource instead of content. Two key phrases inside it are colored,
 * resized and made clickable, and each opens a WebViewActivity with a policy address. That address
 * is read from the local config, with a built-in fallback. Unlike the one-button dialog, this one
 * can always be cancelled.
 */
package com.seltetix.io.widget

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.shape.view.ShapeButton
import com.seltetix.io.R
import com.seltetix.io.ui.WebViewActivity
import com.seltetix.io.utils.JSCS_DateManager

class TwoButtonsBottomDialog(
    mContext: Context, private val title: String, private val content: String,
    private val cancelText: String = "取消", private val confirmText: String = "确认",
    private var isPrivacy: Boolean = false,
    private val listener: (index: Int) -> Unit
) : BottomSheetDialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_two_buttons)
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        window?.findViewById<FrameLayout>(com.seltetix.io.R.id.design_bottom_sheet)
            ?.setBackgroundResource(R.color.color_00000000)

        // Always cancelable, whatever the caller passes.
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        findViewById<TextView>(R.id.tvTitle)!!.text = title
        findViewById<ShapeButton>(R.id.btnCancel)!!.text = cancelText
        findViewById<ShapeButton>(R.id.btnConfirm)!!.text = confirmText
        // When this branch runs, the content argument is ignored.
        if (isPrivacy) {
            val privacyText = context.getString(R.string.privacy_tips)
            val privacy1 = context.getString(R.string.privacy_tips_key1)
            val privacy2 = context.getString(R.string.privacy_tips_key2)
            // indexOf finds only the first occurrence, so each key must appear in privacy_tips. If
            // it does not, indexOf returns -1 and the span range below becomes invalid. For
            // example, if key1 starts at 5 and has length 6, every key1 span covers the range [5,
            // 11).
            val startSer1 = privacyText.indexOf(privacy1)
            val startSer2 = privacyText.indexOf(privacy2)
            // The color, size and click spans below are stacked on the same two ranges, one range
            // per key.
            val spannableString = SpannableString(privacyText)
            //设置颜色
            spannableString.setSpan(
                ForegroundColorSpan(
                    context.resources.getColor(
                        R.color.colorBlue
                    )
                ), startSer1, startSer1 + privacy1.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(
                    context.resources.getColor(
                        R.color.colorBlue
                    )
                ), startSer2, startSer2 + privacy2.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            //设置大小
            spannableString.setSpan(
                AbsoluteSizeSpan(14, true),
                startSer1, startSer1 + privacy1.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            // Passing true makes 14 a dip value rather than a pixel value.
            spannableString.setSpan(
                AbsoluteSizeSpan(14, true),
                startSer2, startSer2 + privacy2.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            //添加点击事件
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A null from the config falls back to the built-in user-agreement address.
                    val url = JSCS_DateManager.getInstance().localConfog
                        .getString("User_Policy_Url")
                    WebViewActivity.start(
                        context, "用户协议",
                        url ?: "https://docs.example/policy/user"
                    )
                }

                // Overriding this without calling super keeps the span's default link color. Only
                // the underline is removed; the blue comes from the ForegroundColorSpan.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, startSer1, startSer1 + privacy1.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // A null from the config falls back to the built-in privacy-policy address.
                    val url = JSCS_DateManager.getInstance().localConfog
                        .getString("Privacy_Policy_Url")
                    WebViewActivity.start(
                        context, "隐私政策",
                        url ?: "https://docs.example/policy/privacy"
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, startSer2, startSer2 + privacy2.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            // A transparent highlight hides the tint that would otherwise flash over a tapped
            // span.
            findViewById<TextView>(R.id.tvContent)!!.highlightColor = Color.TRANSPARENT
            // Without LinkMovementMethod, taps never reach the ClickableSpan instances.
            findViewById<TextView>(R.id.tvContent)!!.movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.tvContent)!!.text = spannableString
        }else{
            findViewById<TextView>(R.id.tvContent)!!.text = content
        }
        findViewById<ShapeButton>(R.id.btnCancel)!!.setOnClickListener {
            // Cancel reports 1 and confirm reports 2. The listener runs before dismiss.
            listener(1)
            dismiss()
        }

        findViewById<ShapeButton>(R.id.btnConfirm)!!.setOnClickListener {
            listener(2)
            dismiss()
        }
    }


}
