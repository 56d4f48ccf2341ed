/*
 * Sets status bar flags on an activity's window. setStatusBarMode overwrites systemUiVisibility
 * and so drops any light-icon flag. Call setStatusBarLightMode after it, since that method ORs its
 * flag into the current value.
 */
package com.seltetix.io.base

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtils {
    /** Draws the screen under a transparent status bar. */
    fun setStatusBarMode(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /** Dark status bar icons, for light pages. */
    fun setStatusBarLightMode(activity: Activity) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
