/*
 * Builds a full-screen popup that lists up to three contact entries from a JSON array and reports
 * which action the user tapped. Builder keeps the OnWhichClickListener set before create is
 * called. create inflates layout_custom_service_dialog, fills the rows, wires the click handlers
 * and returns a window that the caller still has to show. Each action button passes a fixed index
 * (0, 1 or 2) to the listener and then dismisses the window.
 */
package com.seltetix.io

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.seltetix.io.utils.JSCS_DateManager

import org.json.JSONArray
import org.json.JSONException

class ShareServicePopWindow(context: Context) :
    PopupWindow(context) {
    class Builder(private val mContext: Context) {
        private var onWhichClickListener: OnWhichClickListener? = null
        fun setOnWhichClickListener(onWhichClickListener: OnWhichClickListener): Builder {
            this.onWhichClickListener = onWhichClickListener
            return this
        }

        /**
         * Throws JSONException when an entry it uses is not an object or lacks title or content.
         * Entry i fills row i as the title, a full-width colon, then the content. An array of two
         * entries shows the first two rows and leaves the third hidden. An empty array leaves the
         * first row's text as inflated.
         */
        @Throws(JSONException::class)
        fun create(obj: JSONArray): ShareServicePopWindow {
            val menuPopWindow =
                ShareServicePopWindow(mContext)
            val contentView =
                LayoutInflater.from(mContext).inflate(R.layout.layout_custom_service_dialog, null)
            val mTvQQ = contentView.findViewById<TextView>(R.id.mTvQQ)
            val mTvChat = contentView.findViewById<TextView>(R.id.mTvChat)
            val mTvWechat = contentView.findViewById<TextView>(R.id.mTvWechat)
            val mTvCopyWechat = contentView.findViewById<TextView>(R.id.mTvCopyWechat)
            val mTvEmail = contentView.findViewById<TextView>(R.id.mTvEmail)
            val mTvCopyEmail = contentView.findViewById<TextView>(R.id.mTvCopyEmail)
            val mIvClose = contentView.findViewById<ImageView>(R.id.mIvClose)
            val layout2 = contentView.findViewById<RelativeLayout>(R.id.second)
            val layout3 = contentView.findViewById<RelativeLayout>(R.id.third)
            menuPopWindow.contentView = contentView
            menuPopWindow.width = FrameLayout.LayoutParams.MATCH_PARENT
            menuPopWindow.height = FrameLayout.LayoutParams.MATCH_PARENT
            // Clipping is disabled so the full-size window may extend past the screen edges, and
            // the translucent background dims what lies behind it.
            menuPopWindow.isOutsideTouchable = true
            menuPopWindow.isClippingEnabled = false
            menuPopWindow.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_translucent_50
                    )
                )
            )

            // The second and third rows start hidden and are shown only when the array holds an
            // entry for them.
            layout2.visibility = View.GONE
            layout3.visibility = View.GONE

            if (obj.length()>0) {
                var objItem = obj.getJSONObject(0)

                mTvQQ.setText("${objItem.getString("title")}：${objItem.getString("content")}")
            }

            if (obj.length()>1) {
                layout2.visibility = View.VISIBLE
                var objItem = obj.getJSONObject(1)

                mTvWechat.setText("${objItem.getString("title")}：${objItem.getString("content")}")
            }

            if (obj.length()>2) {
                layout3.visibility = View.VISIBLE
                var objItem = obj.getJSONObject(2)

                mTvEmail.setText("${objItem.getString("title")}：${objItem.getString("content")}")
            }
            mTvChat.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Index 0 is reported only when a listener is set and JSCS_DateManager reports
                    // QQ as installed; the window is dismissed either way.
                    if (onWhichClickListener!=null && JSCS_DateManager.getInstance().isInstallQQ) {
                        onWhichClickListener!!.onClick(v!!, 0)
                    }
                    menuPopWindow.dismiss()
                }
            })
            mTvCopyWechat.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onWhichClickListener!=null) {
                        onWhichClickListener!!.onClick(v!!, 1)
                    }
                    menuPopWindow.dismiss()
                }
            })
            mTvCopyEmail.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    if (onWhichClickListener!=null) {
                        onWhichClickListener!!.onClick(v!!, 2)
                    }
                    menuPopWindow.dismiss()
                }
            })
            // The close icon only dismisses the window and reports nothing.
            mIvClose.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    menuPopWindow.dismiss()
                }
            })



            return menuPopWindow
        }
    }
}
