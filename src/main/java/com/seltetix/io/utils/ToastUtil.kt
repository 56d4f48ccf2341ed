/*
 * Shows toasts two ways: show sends a plain message through the ToastUtils library with a shared
 * layout centered on screen, while showErrorToast inflates its own title-and-content view and
 * shows it at the top with a platform Toast.
 */
package com.seltetix.io.utils

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.hjq.toast.ToastUtils
import com.seltetix.io.App
import com.seltetix.io.R

object ToastUtil {
    fun show(msg: String) {
        // Layout and gravity are reapplied on each call before the message is shown.
        ToastUtils.setView(R.layout.layout_toast)
        ToastUtils.setGravity(Gravity.CENTER or Gravity.CENTER)
        ToastUtils.show(msg)
    }

    fun showErrorToast(title:String,content:String){
        // 加载自定义Toast视图
        val inflater = LayoutInflater.from(App.myApplication)
        val toastView = inflater.inflate(R.layout.custom_error_toast, null)
        // 创建Toast对象
        val toast = Toast(App.myApplication)
        toast.duration = Toast.LENGTH_SHORT
        toast.setGravity(Gravity.TOP,0,0)
        // Width is the screen width less the converted 32dp margin, and height wraps the text.
        var params = LinearLayout.LayoutParams(SizeUtils.getScreenWidth(App.myApplication).toInt()-SizeUtils.dp2px(App.myApplication,32f), ViewGroup.LayoutParams.WRAP_CONTENT)
        toastView.findViewById<ConstraintLayout>(R.id.clToast).layoutParams = params
        // 设置Toast的view
        toastView.findViewById<TextView>(R.id.textViewTag).text = title
        toastView.findViewById<TextView>(R.id.textViewTips).text = content
        toast.view = toastView
        toast.show()
    }
}
