/*
 * Plain Dialog that sets up its window when created: no title, the loading layout and a
 * transparent background.
 */
package com.meltavex.zhangfei.views.widgets.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import com.meltavex.zhangfei.R

/**
 * 加载中对话框：居中的转圈和文字，点击外部不会关闭
 */
class LoadingDialog(context: Context?) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only outside touches are blocked; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false)
    }
}
