/*
 * Formats the gap between two epoch timestamps as short relative text and counts whole days
 * between two dates. It uses fixed-length units: a month is 30 days and a year is 360 days. Both
 * formatters accept the first time in seconds or milliseconds and return null when it is after now
 * or not positive. They then pick the first unit bucket the gap fits, and differ only below one
 * minute.
 */
package com.valvolio.app.utils

import java.util.Date

object DateDifferenceUtil {

    private var SECOND_MILLIS = 1000
    private var MINUTE_MILLIS = 60 * SECOND_MILLIS
    private var HOUR_MILLIS = 60 * MINUTE_MILLIS
    /**
     * Converting to Long makes the day, week, month and year values Long; 30 days is about 2.6e9
     * ms, which would overflow Int.
     */
    private var DAY_MILLIS = 24 * HOUR_MILLIS.toLong()
    private var WEEK_MILLIS = 7 * DAY_MILLIS
    private var MONTH_MILLIS = 30 * DAY_MILLIS
    private var YEAR_MILLIS = 12 * MONTH_MILLIS


    fun getTimeAgo(time: Long, now: Long): String? {
        var time = time
        // Timestamps given in seconds are converted to milliseconds
        if (time < 1000000000000L) {
            time *= 1000
        }
        if (time > now || time <= 0) {
            return null
        }
        val diff = now - time
        return if (diff < MINUTE_MILLIS) {
            "just now"
        } else if (diff < 60 * MINUTE_MILLIS) {
            String.format("%dm ago", diff / MINUTE_MILLIS)
        } else if (diff < 24 * HOUR_MILLIS) {
            String.format("%dh ago", diff / HOUR_MILLIS)
        } else if (diff < 7 * DAY_MILLIS) {
            String.format("%dd ago", diff / DAY_MILLIS)
        } else if (diff < MONTH_MILLIS) {
            String.format("%dw ago", diff / WEEK_MILLIS)
        } else if (diff < 12 * MONTH_MILLIS) {
            String.format("%dM ago", diff / MONTH_MILLIS)
        } else {
            String.format("%dy ago", diff / YEAR_MILLIS)
        }
    }

    fun getDateDifferinDays(startDate: Date, endDate: Date): Long {
        // Integer division truncates toward zero, so 47 hours gives 1, and an end date 47 hours
        // before the start gives -1.
        val difference: Long = endDate.time - startDate.time
        val daysBetween = difference / DAY_MILLIS

        return daysBetween
    }

    fun getTimeSecondsAgo(time: Long, now: Long): String? {
        var time = time
        // Timestamps given in seconds are converted to milliseconds
        if (time < 1000000000000L) {
            time *= 1000
        }
        if (time > now || time <= 0) {
            return null
        }
        val diff = now - time
        // Below one minute this variant prints seconds where getTimeAgo prints "just now"; for
        // example, a 42500 ms gap gives 42s.
        return if (diff < MINUTE_MILLIS) {
            String.format("%ds ago", diff / SECOND_MILLIS)
        } else if (diff < 60 * MINUTE_MILLIS) {
            String.format("%dm ago", diff / MINUTE_MILLIS)
        } else if (diff < 24 * HOUR_MILLIS) {
            String.format("%dh ago", diff / HOUR_MILLIS)
        } else if (diff < 7 * DAY_MILLIS) {
            String.format("%dd ago", diff / DAY_MILLIS)
        } else if (diff < MONTH_MILLIS) {
            String.format("%dw ago", diff / WEEK_MILLIS)
        } else if (diff < 12 * MONTH_MILLIS) {
            String.format("%dM ago", diff / MONTH_MILLIS)
        } else {
            String.format("%dy ago", diff / YEAR_MILLIS)
        }
    }
}
