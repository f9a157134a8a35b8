/*
 * Shows a bottom-anchored dialog with camera, gallery and cancel choices, and reports a camera or
 * gallery tap through optional callbacks. Builder only forwards the two callbacks to one fragment
 * instance. onCreateDialog builds and places the window, onCreateView inflates the layout and
 * initView wires the buttons, and onStart sizes the window against the display width.
 * getCachedView remembers lookups in viewCache until onDestroyView empties it.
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
import android.widget.TextView

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.MyUtils

import java.util.HashMap

@Suppress("DEPRECATION")
class SelectPicDialog : DialogFragment() {

    private var takePicCamera: View? = null
    private var takePicGallery: View? = null
    private var btnCancel: TextView? = null

    /**
     * Both stay null until their setters run; tapping a button with no callback still dismisses
     * the dialog.
     */
    private var onCameraClick: (() -> Unit)? = null
    private var onGalleryClick: (() -> Unit)? = null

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
        val view = inflater?.inflate(R.layout.dialog_select_pic_layout, container, false)
        initView(view)
        return view
    }

    fun initView(view: View?) {
        takePicCamera = view?.findViewById(R.id.take_pic_camera)
        takePicGallery = view?.findViewById(R.id.take_pic_gallery)
        btnCancel = view?.findViewById(R.id.dialog_btn_cancel)

        // Each handler requests dismissal first and then runs its callback; the cancel button only
        // dismisses.
        takePicCamera?.setOnClickListener {
            dismiss()
            onCameraClick?.invoke()
        }

        takePicGallery?.setOnClickListener {
            dismiss()
            onGalleryClick?.invoke()
        }

        btnCancel?.setOnClickListener {
            dismiss()
        }
    }

    fun setOnCameraClick(onCameraClick: () -> Unit) {
        this.onCameraClick = onCameraClick
    }

    fun setOnGalleryClick(onGalleryClick: () -> Unit) {
        this.onGalleryClick = onGalleryClick
    }

    /**
     * Only onCreateDialog reads this flag, so it must be set before the dialog is created; later
     * calls do not change a dialog already built.
     */
    fun setmBooTouchOutSide(mBooTouchOutSide: Boolean) {
        this.canceledOnTouchOutside = mBooTouchOutSide
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        // cancelable is a val fixed at true, so the dialog stays cancellable whatever
        // setmBooTouchOutSide was given.
        dialog.setCancelable(cancelable)
        val window = dialog.window
        // ColorDrawable(0) is fully transparent, so only the inflated layout shows; gravity BOTTOM
        // with y lifts the window MyUtils.dip2px(activity, 16f) above the bottom edge.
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
                // Runs in onStart, once the dialog's window exists: width is the display width
                // minus MyUtils.dip2px(activity, 32f), and height follows the content.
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

        // A stored null looks the same as a missing entry, so an id that found nothing is searched
        // again on every call.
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
        // Emptied here so views from a destroyed root are not returned after a new view is
        // created.
        clearViewCache()
    }

    class Builder {

        /**
         * One instance per Builder, and create returns that same fragment each time.
         */
        private val dialogFragment = SelectPicDialog()

        fun setOnCameraClick(click: () -> Unit) : Builder {
            dialogFragment.setOnCameraClick(click)
            return this
        }

        fun setOnGalleryClick(click: () -> Unit) : Builder {
            dialogFragment.setOnGalleryClick(click)
            return this
        }

        fun create(): SelectPicDialog{
            return dialogFragment
        }

    }

}
