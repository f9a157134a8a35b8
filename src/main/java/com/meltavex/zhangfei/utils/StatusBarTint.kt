/*
 * Holds a color until commit writes it to the activity's status bar; setTintColor returns this, so
 * calls chain.
 */
package com.meltavex.zhangfei.utils

import android.app.Activity
import android.os.Build

/**
 * 状态栏着色：setTintColor 记下颜色，commit 时应用（API 21 以下不做处理）
 */
class StatusBarTint(private val activity: Activity) {

    private var tintColor: Int? = null

    fun setTintColor(color: Int): StatusBarTint {
        tintColor = color
        return this
    }

    fun commit() {
        // Without a set color, commit does nothing.
        val color = tintColor ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = color
        }
    }
}
