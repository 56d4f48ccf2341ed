/*
 * Converts dp to pixels and reads the status bar height, falling back to density 1 or height 0 on
 * null input.
 */
package com.seltetix.io.base

import android.app.Activity
import android.content.Context

object DensityUtil {
    /**
     * Adds 0.5 before truncating, to round: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    fun dip2px(context: Context?, dp: Float): Int =
        (dp * (context?.resources?.displayMetrics?.density ?: 1f) + 0.5f).toInt()

    /** The status bar height the system declares, or 0 when it cannot be read. */
    fun getStatusHeight(activity: Activity?): Int {
        val res = activity?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
