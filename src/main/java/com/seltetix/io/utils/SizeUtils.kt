/*
 * Reads display metrics. dp2px adds 0.5 before truncating, so at density 1.5 10 dp gives 15 px and
 * 1.1 dp gives 2 px.
 */
package com.seltetix.io.utils

import android.content.Context

object SizeUtils {
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun dp2px(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
