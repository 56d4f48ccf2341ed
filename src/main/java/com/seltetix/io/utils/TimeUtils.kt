/*
 * Computes whole days from now until a millisecond timestamp; integer division truncates toward
 * zero, so 1.5 days gives 1 and -1.5 gives -1.
 */
package com.seltetix.io.utils

import java.text.ParseException
import java.util.Date

class TimeUtils {
    // 获取给定时间戳与当前时间之间的天数差
    fun differenceDays(endTime: Long): Long {
        var diff: Long = 0
        try {
            val endTimeFormat = Date(endTime)
            diff = (endTimeFormat.time - Date().time) / (1000 * 60 * 60 * 24)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return diff
    }
}
