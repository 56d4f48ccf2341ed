/*
 * Base fragment that inflates the layout from getLayout() and, when a subclass passes that view to
 * bindFragment, finds the shared header views and resizes the app bar. Unlike the activity,
 * binding neither shows the back icon nor gives it a click action, so subclasses call
 * showNavigationIcon or setNavigationIcon and setNavigationClickListener themselves. The header
 * setters are no-ops for ids the layout lacks. Once the host activity is created, that activity is
 * cast to FragmentListener.
 */
package com.seltetix.io.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.seltetix.io.utils.ToastUtil

abstract class BaseFragment : Fragment() {
    /**
     * toolbar
     */
    private var appBarLayout: AppBarLayout? = null

    /**
     * 返回的button
     */
    private var ivBackImg: ImageView? = null

    private var ivRight: ImageView? = null

    /**
     * 标题
     */
    private var tvTitle: TextView? = null

    private var viewLine: View? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A host that is not a FragmentListener throws on the cast, and a null activity throws at
        // the !!; hosting in BaseActivity satisfies both.
        val fgListener = activity as FragmentListener?
        setFgListener(fgListener!!)
    }

    protected abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayout(), container, false)
    }

    /**
     * Pass the view from onCreateView.
     */
    protected fun bindFragment(mView : View) {
        // Unlike bindActivity, this does not call showNavigationIcon.
        ivBackImg = mView.findViewById(com.seltetix.io.R.id.iv_common_back)
        tvTitle = mView.findViewById(com.seltetix.io.R.id.tv_title)
        ivRight = mView.findViewById(com.seltetix.io.R.id.iv_right)
        viewLine = mView.findViewById(com.seltetix.io.R.id.viewLine)

        appBarLayout = mView.findViewById<AppBarLayout>(com.seltetix.io.R.id.appbar_layout)
        adjustToolBarLayout(appBarLayout)
    }

    /**
     * ToolBar的高度
     */
    open fun getToolBarHeight(): Int = DensityUtil.dip2px(context, 44f) + getStatusHeight()

    /**
     * 调整topBar的高度
     */
    open fun adjustToolBarLayout(toolbarLayout: View?) {
        if (toolbarLayout != null) {
            val lp = toolbarLayout!!.layoutParams
            if (lp is LinearLayout.LayoutParams) {
                lp.height = getToolBarHeight()
            } else if (lp is RelativeLayout.LayoutParams) {
                lp.height = getToolBarHeight()
            } else if (lp is FrameLayout.LayoutParams) {
                lp.height = getToolBarHeight()
            }
            toolbarLayout!!.setPadding(0, getStatusHeight(), 0, 0)
        }
    }

    /**
     * 展示返回按钮
     */
    open fun showNavigationIcon() {
        if (null == ivBackImg || ivBackImg!!.visibility != View.VISIBLE) {
            ivBackImg?.visibility = View.VISIBLE
        }
        // Only sets the image; taps do nothing until setNavigationClickListener is called.
        ivBackImg?.setImageResource(com.seltetix.io.R.mipmap.ic_back)
    }

    open fun setNavigationIcon(resId: Int) {
        if (null == ivBackImg || ivBackImg!!.visibility != View.VISIBLE) {
            ivBackImg?.visibility = View.VISIBLE
        }
        ivBackImg?.setImageResource(resId)
    }

    open fun setNavigationClickListener(click: View.OnClickListener) {
        ivBackImg?.setOnClickListener(click)
    }

    open fun showArrowLeft() {
        ivBackImg?.visibility = View.VISIBLE
    }

    open fun setTitle(title: String) {
        tvTitle?.text = title
    }

    open fun setTitleTextColor(colorId: Int) {
        if (tvTitle == null || tvTitle?.visibility != View.VISIBLE) {
            tvTitle?.visibility = View.VISIBLE
        }
        // Throws when the fragment is not attached, since context is then null.
        tvTitle?.setTextColor(ContextCompat.getColor(context!!, colorId))
    }

    open fun setRightImgRes(resId: Int) {
        // The check never blocks the call, so the right icon always ends visible when it exists.
        if (ivRight == null || ivRight?.visibility != View.VISIBLE) {
            ivRight?.visibility = View.VISIBLE
        }
        ivRight?.setImageResource(resId)
    }

    open fun setRightImgClickListener(click: View.OnClickListener) {
        if (ivRight == null || ivRight?.visibility != View.VISIBLE) {
            ivRight?.visibility = View.VISIBLE
        }
        ivRight?.setOnClickListener(click)
    }

    open fun hideArrowLeft() {
        ivBackImg?.visibility = View.GONE
    }

    open fun setViewLineVisible(visible: Boolean) {
        viewLine?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * 获取statusBar的高度
     */
    private fun getStatusHeight(): Int {
        var statusBarHeight = DensityUtil.getStatusHeight(activity)
        // Zero from DensityUtil falls back to dip2px(25), so the app-bar padding is never zero
        // from this path.
        if (statusBarHeight == 0) {
            statusBarHeight = DensityUtil.dip2px(context, 25f)
        }
        return statusBarHeight
    }

    fun showToast(message: String) {
        ToastUtil.show(message)
    }

    fun showErrorToast(title: String, content: String) {
        ToastUtil.showErrorToast(title, content)
    }

    fun setFgListener(fgListener: FragmentListener) {
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

}
