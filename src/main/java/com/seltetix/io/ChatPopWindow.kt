/*
 * Builds a full-screen translucent popup that lists up to three contact entries from a JSON array
 * and reports which action the user tapped. The Builder keeps an optional OnWhichClickListener.
 * create() inflates the layout, fills the rows in array order, and wires each button to call the
 * listener with index 0, 1 or 2 and then dismiss the window. The second and third rows start
 * hidden and appear only when the array has enough elements.
 */
package com.seltetix.io

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.seltetix.io.utils.JSCS_DateManager

import org.json.JSONArray
import org.json.JSONObject

class ChatPopWindow(context: Context) : PopupWindow(context) {


    class Builder(private val mContext: Context) {
        private var onWhichClickListener: OnWhichClickListener? = null

        fun setOnWhichClickListener(onWhichClickListener: OnWhichClickListener): Builder {
            this.onWhichClickListener = onWhichClickListener
            return this
        }

        /**
         * Each object that is read needs "title" and "content" strings. If either is missing,
         * getString throws JSONException, and the exception leaves create().
         */
        fun create(obj: JSONArray): ChatPopWindow {
            val window = ChatPopWindow(mContext)
            val view = LayoutInflater.from(mContext).inflate(R.layout.layout_chat, null)
            val mTvQQ = view.findViewById<TextView>(R.id.mTvQQ)
            val mTvChat = view.findViewById<TextView>(R.id.mTvChat)
            val mTvWechat = view.findViewById<TextView>(R.id.mTvWechat)
            val mTvCopyWechat = view.findViewById<TextView>(R.id.mTvCopyWechat)
            val mTvEmail = view.findViewById<TextView>(R.id.mTvEmail)
            val mTvCopyEmail = view.findViewById<TextView>(R.id.mTvCopyEmail)
            val mIvClose = view.findViewById<ImageView>(R.id.mIvClose)
            val second = view.findViewById<LinearLayout>(R.id.second)
            val third = view.findViewById<LinearLayout>(R.id.third)
            window.contentView = view
            window.setWidth(WindowManager.LayoutParams.MATCH_PARENT)
            window.setHeight(WindowManager.LayoutParams.MATCH_PARENT)
            window.isOutsideTouchable = true
            window.isClippingEnabled = false
            window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(mContext, R.color.color_translucent_50)))
            second.setVisibility(View.GONE)
            third.setVisibility(View.GONE)
            // Row text is the title, a full-width colon, then the content. An empty array leaves
            // the first row's text unset and both later rows hidden.
            if (obj.length() > 0) {
                var jo = obj.getJSONObject(0)
                mTvQQ.text = jo.getString("title") + "：" + jo.getString("content")
            }
            if (obj.length() > 1) {
                second.setVisibility(View.VISIBLE)
                var jo = obj.getJSONObject(1)
                mTvWechat.text = jo.getString("title") + "：" + jo.getString("content")
            }
            if (obj.length() > 2) {
                third.setVisibility(View.VISIBLE)
                var jo = obj.getJSONObject(2)
                var s = jo.getString("content")
                var i = s.indexOf(".com")
                var ns = ""
                if (i > -1) {
                    ns = jo.getString("title") + "：" + s.substring(0, i + 4)
                } else {
                    ns = jo.getString("title") + "：" + s
                }
                mTvEmail.text = ns
            }
            mTvChat.setOnClickListener({ v ->
                if (onWhichClickListener != null && JSCS_DateManager.getInstance().isInstallQQ) {
                    onWhichClickListener!!.onClick(v, 0)
                }
                window.dismiss()
            })

            mTvCopyWechat.setOnClickListener({ v ->
                onWhichClickListener?.onClick(v, 1)
                window.dismiss()
            })

            mTvCopyEmail.setOnClickListener({ v ->
                onWhichClickListener?.onClick(v, 2)
                window.dismiss()
            })
            mIvClose.setOnClickListener { window.dismiss() }
            return window
        }

    }
}
