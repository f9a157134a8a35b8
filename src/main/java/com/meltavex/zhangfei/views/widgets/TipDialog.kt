/*
 * The builder writes these fields directly onto the instance before it is shown. onCreateDialog
 * then applies the no-title style, the transparent window and the cancel rules, and onCreateView
 * fills the layout from the same fields.
 */
package com.meltavex.zhangfei.views.widgets

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.R

/**
 * 结果提示对话框：提示语（status 0 成功为绿色，其它为红色）、消息和“确定”按钮。
 * 用 [MessageDialogBuilder] 创建。
 */
@Suppress("DEPRECATION")
class TipDialog : DialogFragment() {

    private var tip: String? = null
    private var message: String? = null
    private var status = 0
    /**
     * With the default of 1, back presses and outside touches can close the dialog.
     */
    private var cancel = 1

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.dialog_tip_layout, container, false)
        val tipView = view?.findViewById<TextView>(R.id.tip_dialog_tip)
        // The tip view is changed only when a non-blank tip is set; otherwise it keeps whatever
        // visibility its layout gives it.
        if (!tip.isNullOrBlank()) {
            tipView?.visibility = View.VISIBLE
            tipView?.text = tip
            tipView?.setTextColor(resources.getColor(if (status == 0) R.color.color_40C963 else R.color.color_F16D58))
        }
        view?.findViewById<TextView>(R.id.tip_dialog_message)?.text = message
        // The confirm button only dismisses the dialog and reports nothing back to the caller.
        view?.findViewById<TextView>(R.id.tip_dialog_sure)?.setOnClickListener { dismiss() }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The style takes effect only if it is set before super.onCreateDialog builds the dialog.
        // The transparent window background lets the layout's own background show.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // cancel 0: only the button closes the dialog.
        dialog.setCancelable(cancel != 0)
        dialog.setCanceledOnTouchOutside(cancel != 0)
        return dialog
    }

    class MessageDialogBuilder {
        /**
         * Each builder owns one dialog, so create returns the same instance every time it is
         * called.
         */
        private val dialog = TipDialog()

        fun setTip(tip: String): MessageDialogBuilder {
            dialog.tip = tip
            return this
        }

        fun setMessage(message: String): MessageDialogBuilder {
            dialog.message = message
            return this
        }

        /**
         * 0 success, anything else failure.
         */
        fun setStatus(status: Int): MessageDialogBuilder {
            dialog.status = status
            return this
        }

        /**
         * 0 makes the dialog closable only by its button; the default is 1.
         */
        fun setCancel(cancel: Int): MessageDialogBuilder {
            dialog.cancel = cancel
            return this
        }

        fun create(): TipDialog = dialog
    }
}
