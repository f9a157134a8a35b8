/*
 * Shows a bottom-anchored share dialog with QQ and WeChat buttons and hands a tap to whichever
 * callback was set. Builder forwards the callbacks to a single fragment. onCreateDialog styles and
 * places the window, onCreateView inflates the layout and initView wires the two icons, and
 * onStart fits the width to the display. getCachedView keeps id lookups in viewCache, which
 * onDestroyView clears.
 */
package com.meltavex.zhangfei.views.widgets

import android.app.Dialog
import android.app.DialogFragment
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.MyUtils

import java.util.HashMap

@Suppress("DEPRECATION")
class ShareDialog : DialogFragment() {

    private var shareQq: ImageView? = null
    private var shareWeChat: ImageView? = null

    /**
     * Null until set; without one, a tap only closes the dialog.
     */
    private var onQQClick: (() -> Unit)? = null
    private var onWeChatClick: (() -> Unit)? = null

    private var viewCache: HashMap<Int, View?>? = null

    private var autoDismiss: Boolean = true
    private var canceledOnTouchOutside: Boolean = true
    private val cancelable: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setStyle(DialogFragment.STYLE_NO_TITLE, theme)
        val view = inflater?.inflate(R.layout.dialog_share, container, false)
        initView(view)
        return view
    }

    fun initView(view: View?) {
        shareQq = view?.findViewById(R.id.dialog_share_qq)
        shareWeChat = view?.findViewById(R.id.dialog_share_wechat)

        // With no cancel button in this layout, the dialog closes on a share tap, on back, or on a
        // touch outside when canceledOnTouchOutside is true.
        shareQq?.setOnClickListener {
            dismiss()
            onQQClick?.invoke()
        }

        shareWeChat?.setOnClickListener {
            dismiss()
            onWeChatClick?.invoke()
        }

    }

    fun setOnQQClick(onQQClick: () -> Unit) {
        this.onQQClick = onQQClick
    }

    fun setOnWeChatClick(onWeChatClick: () -> Unit) {
        this.onWeChatClick = onWeChatClick
    }

    /**
     * Takes effect only if called before onCreateDialog builds the dialog.
     */
    fun setmBooTouchOutSide(mBooTouchOutSide: Boolean) {
        this.canceledOnTouchOutside = mBooTouchOutSide
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setCancelable(cancelable)
        val window = dialog.window
        // A transparent window background, gravity BOTTOM and a y offset of
        // MyUtils.dip2px(activity, 16f) keep the layout just above the screen's lower edge.
        window.setBackgroundDrawable(ColorDrawable(0))
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        params.y = MyUtils.dip2px(activity, 16f)
        window.attributes = params
        return dialog
    }


    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val size = DisplayMetrics()
        if (dialog != null) {
            activity.windowManager.defaultDisplay.getMetrics(size)
            val window = dialog.window
            if (window != null) {
                val width = size.widthPixels
                // Example: on a 1080-pixel-wide display, if dip2px returns 96 for 32f, the window
                // is 984 pixels wide.
                window.setLayout(width - MyUtils.dip2px(activity, 32f), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    // Finds a view in the fragment's root view, caching lookups by id.
    fun getCachedView(id: Int): View? {
        var cachedViews = viewCache
        if (cachedViews == null) {
            cachedViews = HashMap<Int, View?>()
            this.viewCache = cachedViews
        }

        // Lookups that return null are stored as null and retried next time, since a null entry
        // fails the cached check.
        var cached = cachedViews[id]
        if (cached == null) {
            cached = this.view?.findViewById<View>(id)
            cachedViews[id] = cached
        }
        return cached
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class Builder {

        /**
         * Repeated create calls hand back this same instance.
         */
        private val dialogFragment = ShareDialog()

        fun setOnQQClick(click: () -> Unit) : Builder {
            dialogFragment.setOnQQClick(click)
            return this
        }

        fun setOnWeChatClick(click: () -> Unit) : Builder {
            dialogFragment.setOnWeChatClick(click)
            return this
        }

        fun create(): ShareDialog{
            return dialogFragment
        }

    }

}
