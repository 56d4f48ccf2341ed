/*
 * Shows a full-size bottom sheet asking the user to accept the user agreement and privacy policy
 * at login. The text is built from styled spans, two of them clickable links that open the policy
 * pages in a web view. Confirming runs the caller's callback and then closes the dialog, while
 * cancelling only closes it. Outside taps and back do not dismiss it.
 */
package com.seltetix.io.widget

import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.hjq.shape.view.ShapeButton
import com.seltetix.io.R
import com.seltetix.io.ui.WebViewActivity
import com.seltetix.io.utils.JSCS_DateManager

import me.gujun.android.span.span

class AgreementLoginDialog(context: Context,listener:() -> Unit) : BottomSheetDialog(context, R.style.StDialog) {
    /**
     * Starts as a no-op and is replaced in init with the constructor's callback.
     */
    private var listener :() -> Unit ={}
    init {
        this.listener = listener
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement_login)

        // -1 is MATCH_PARENT for both width and height.
        window?.setLayout(-1,-1)
        // Replaces the background of the material bottom-sheet container inside the window.
        window?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.setBackgroundResource(R.color.color_00000000)
        // 设置 Dialog 点击外部时不可取消
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        //设置用户条款
     findViewById<TextView>(R.id.tvContent)?.text = span {
         span("首次登录会自动创建新账号，且代表您已同意\n"){
             textColor = ContextCompat.getColor(context,R.color.color_AFAFB8)
         }
         span("《用户协议》"){
             textColor = ContextCompat.getColor(context,R.color.color_0896AB)
             // The URL comes from local config and falls back to a fixed address when the lookup
             // returns null.
             onClick = {
                 var url = JSCS_DateManager.getInstance().localConfog.getString("User_Policy_Url") ?: "https://docs.example/agreement/user"
                 WebViewActivity.start(context,"用户协议", url)
             }
         }
         span("和"){
             textColor = ContextCompat.getColor(context,R.color.color_AFAFB8)
         }
         span("《隐私政策》"){
             textColor = ContextCompat.getColor(context,R.color.color_0896AB)
             onClick = {
                 var url = JSCS_DateManager.getInstance().localConfog.getString("Privacy_Policy_Url") ?: "https://docs.example/agreement/privacy"
                 WebViewActivity.start(context,"隐私条款", url)
             }
         }
     }

        // Without LinkMovementMethod, the span onClick handlers would not receive taps.
        findViewById<TextView>(R.id.tvContent)?.movementMethod = LinkMovementMethod.getInstance()

        findViewById<ShapeButton>(R.id.btnConfirm)?.setOnClickListener {
            listener()
            dismiss()
        }
        findViewById<ShapeButton>(R.id.btnCancel)?.setOnClickListener {
            dismiss()
        }
    }
}
