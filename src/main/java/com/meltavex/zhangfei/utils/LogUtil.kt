/*
 * Writes debug-level Android log lines under the caller's tag.
 */
package com.meltavex.zhangfei.utils

import android.util.Log

object LogUtil {

    /**
     * Debug log; a null message is written as "null".
     */
    fun log(tag: String, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
