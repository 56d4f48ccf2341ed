/*
 * Base screen for activities: on creation it applies the status-bar mode and an optional entry
 * transition, and when a subclass calls bindActivity after setting its layout, it looks up a
 * shared header (back icon, title, right icon, divider), resizes the app bar and wires the back
 * icon to onBackPressed. The header setters only act on views found by that lookup and do nothing
 * when an id is absent. Touches are routed through dispatchTouchEvent, which hides the keyboard on
 * a press outside the focused EditText. Fragments are swapped into R.id.content_layout.
 */
package com.seltetix.io.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.seltetix.io.R
import com.seltetix.io.utils.ToastUtil

abstract class BaseActivity : AppCompatActivity(), FragmentListener {
    /**
     * toolbar
     */
    private var appBarLayout: AppBarLayout? = null

    /**
     * 返回的button
     */
    private var ivBackImg: ImageView? = null

    /**
     * 标题
     */
    private var tvTitle: TextView? = null

    private var viewLine: View? = null

    private var ivRight: ImageView? = null

    private var mAutoHideKeyboard = true

    override fun setContentView(layoutResID: Int) {
        // Inflating with a null root drops the layout_* attributes of the layout's root element;
        // setContentView(View) then gives it match-parent size.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarMode(this)
        // Runs during creation, so subclasses override needAnimation to skip the transition.
        if (needAnimation()) {
            overridePendingTransition(R.anim.jump_enter_anim, R.anim.jump_exit_anim)
        }
    }

    /**
     * Must run after setContentView, or every lookup returns null and all header setters become
     * no-ops; the passed activity, not this, is searched.
     */
    protected fun bindActivity(activity : Activity) {
        ivBackImg = activity.findViewById(R.id.iv_common_back)
        tvTitle = activity.findViewById(R.id.tv_title)
        ivRight = activity.findViewById(R.id.iv_right)
        viewLine = activity.findViewById(R.id.viewLine)

        appBarLayout = activity.findViewById<AppBarLayout>(R.id.appbar_layout)
        adjustToolBarLayout(appBarLayout)

        showNavigationIcon()
    }

    /**
     * ToolBar的高度
     */
    open fun getToolBarHeight(): Int = DensityUtil.dip2px(this, 44f) + getStatusHeight()

    /**
     * 调整topBar的高度
     */
    open fun adjustToolBarLayout(toolbarLayout: View?) {
        // Height is only set for these three parameter types; any other keeps its height, yet the
        // top padding is still applied. The bar becomes dip2px(44) plus the status height, and the
        // padding pushes its content below the status-bar strip.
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
        // However it starts, this ends with the icon visible when it exists.
        if (null == ivBackImg || ivBackImg!!.visibility != View.VISIBLE) {
            ivBackImg?.visibility = View.VISIBLE
        }
        ivBackImg?.setOnClickListener { onBackPressed() }
    }

    open fun setTitle(title: String) {
        tvTitle?.text = title
    }

    open fun setTitleTextColor(colorId: Int) {
        if (tvTitle == null || tvTitle?.visibility != View.VISIBLE) {
            tvTitle?.visibility = View.VISIBLE
        }
        tvTitle?.setTextColor(ContextCompat.getColor(this, colorId))
    }

    open fun setRightImgClickListener(resId: Int, click: View.OnClickListener) {
        ivRight?.visibility = View.VISIBLE
        ivRight?.setImageResource(resId)
        ivRight?.setOnClickListener(click)
    }

    open fun hideArrowLeft() {
        ivBackImg?.visibility = View.GONE
    }

    open fun setViewLineVisible(visible: Boolean) {
        viewLine?.visibility = if (visible) View.VISIBLE else View.GONE
    }


    /**
     * Only a press (ACTION_DOWN) can hide the keyboard; moves and releases of the same gesture do
     * not.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (isShouldHideInput(view, ev)) {
                if (mAutoHideKeyboard) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Safe to assert non-null, because isShouldHideInput returns false for a null
                    // view.
                    imm.hideSoftInputFromWindow(view!!.windowToken, 0)
                }
            }
            return super.dispatchTouchEvent(ev)
        }

        // Other actions go to the window first; only when it leaves one unhandled does the
        // Activity's own onTouchEvent run, so no view sees the event twice.
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }

        return onTouchEvent(ev)
    }

    /**
     * True only when the focused view is an EditText and the touch lies outside its window bounds.
     * Example: an EditText at (100,200) sized 300x80 spans x 100–400 and y 200–280; a touch at
     * (150,250) gives false, one at (50,250) gives true. The comparisons are strict, so a touch
     * exactly on an edge counts as outside.
     */
    private fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (null != v && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val top = leftTop[1]
            val bottom = top + v.height
            val left = leftTop[0]
            val right = left + v.width
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)

        }

        return false
    }

    private fun switchFragment(fragment: BaseFragment, contentId: Int, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment not yet added has a null tag, so both the replace tag and the back-stack name
        // can be null.
        transaction.replace(contentId, fragment, fragment.tag)
        if (addToBackStack) {
            transaction.addToBackStack(fragment.tag)
        }
        transaction.commit()
    }

    open fun switchFragment(fragment: BaseFragment, addToBackStack: Boolean) {
        // The current layout must contain R.id.content_layout, or the transaction has no
        // container.
        switchFragment(fragment, R.id.content_layout, addToBackStack)
    }

    /**
     * 获取statusBar的高度
     */
    protected fun getStatusHeight(): Int {
        // A fixed dip2px(25) on every device, unlike the fragment version, which asks DensityUtil
        // first.
        return DensityUtil.dip2px(this, 25f)
    }

    open fun showToast(message: String) {
        ToastUtil.show(message)
    }

    open fun needAnimation(): Boolean {
        return true
    }
}
