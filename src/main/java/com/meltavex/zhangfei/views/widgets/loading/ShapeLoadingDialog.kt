/*
 * Thin wrapper that makes one LoadingDialog at construction and shows or dismisses that same
 * instance every time.
 */
package com.meltavex.zhangfei.views.widgets.loading

import android.app.Dialog
import android.content.Context

/**
 * Fragment 用的加载中对话框；dialog 供调用方查询是否正在显示
 */
class ShapeLoadingDialog(context: Context?) {

    val dialog: Dialog = LoadingDialog(context)

    fun show() {
        dialog.show()
    }

    fun dismiss() {
        dialog.dismiss()
    }
}
