/*
 * Extension helpers: one checks the end of a dotted date range against today, two reformat server
 * date text for display, and one rounds a Double to two places. The date helpers catch their own
 * exceptions and return a fallback instead of throwing.
 */
package com.meltavex.zhangfei.util

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 验证是大于等于当前时间
 * 返回0 小于；1 大于等于；2 解析失败
 */
fun String.isValidSignDate(): Int {
    return try {
        // Takes the text after the first "-" with dots removed, e.g. "2020.01.01-2030.12.31" gives
        // 20301231, compared as a yyyyMMdd integer; a missing "-" lands in the catch.
        val newDate = this.split("-")[1].replace(".", "")
        // Today in the device's default time zone; an end day equal to today counts as valid.
        val currentDate = SimpleDateFormat("yyyyMMdd").format(Date())
        if (newDate.toInt() >= currentDate.toInt()) 1 else 0
    } catch (e: Exception) {
        e.printStackTrace()
        2
    }
}

fun String.formate2YMD(): String {
    return try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // parse reads only the leading yyyy-MM-dd, so any trailing text such as a time is dropped
        // from the result.
        val date = sdf.parse(this)
        // Parsing then formatting pads fields, e.g. "2020-1-5" becomes "2020-01-05"; unparseable
        // input comes back unchanged.
        sdf.format(date)
    } catch (e: Exception) {
        this
    }
}

fun String.formate2YMDHMS(): String {
    return try {
        // Turns the 'T' separator into a space. parse ignores whatever follows the seconds, so
        // fractions or a zone suffix are dropped, and any other input comes back unchanged.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val sdf2 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = sdf.parse(this)
        sdf2.format(date)
    } catch (e: Exception) {
        this
    }
}

fun Double.keepDouble2Dot(): Double {
    // valueOf reads the shortest decimal form, so 1.005 rounds half up to 1.01.
    val bg = BigDecimal.valueOf(this)
    // A negative value rounds away from zero, so -1.005 becomes -1.01; NaN or infinity makes
    // valueOf throw.
    return bg.setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
}
