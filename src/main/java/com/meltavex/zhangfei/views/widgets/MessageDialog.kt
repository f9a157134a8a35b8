/*
 * Shows a one-off AlertDialog; each call builds a new one. The button has a null listener, so
 * tapping it only closes the dialog.
 */
package com.meltavex.zhangfei.views.widgets

import android.app.AlertDialog
import android.content.Context

/**
 * 提示对话框：一条消息和“确定”按钮
 */
class MessageDialog(private val context: Context?, private val message: String) {

    fun showDialog() {
        AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show()
    }
}
