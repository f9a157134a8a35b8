/*
 * Shows a full-area message layer for error, empty or loading states, built from an inflated
 * layout with an image, a title and a message. The constructor reads the starting type from the
 * ErrorView styleable, inflates the layout into itself and caches its child views. Callers choose
 * a state by passing a type string to showErrorView. The string overloads route to showNoCordView,
 * showProcess or the drawable overload, which fills in the image, title and message and makes the
 * layer visible. currentErrorType records the last type chosen.
 */
package com.meltavex.zhangfei.views.widgets

import android.animation.LayoutTransition
import android.content.Context
import android.os.Build
import android.support.annotation.DrawableRes
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.meltavex.zhangfei.R

/**
 * @Description: 界面出错或无数据时的提示错误层
 */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.ev_style, defStyleRes: Int = 0) : LinearLayout(context, attrs) {

    private var loadingView: ImageView? = null
    private var errorImage: ImageView? = null
    private var errorTitle: TextView? = null
    private var errorMsg: TextView? = null
    private var errorMessageLayout: LinearLayout? = null

    companion object {
        val ERROR_VIEW_TYPE_HTTP_404 = "404"//网络错误
        val ERROR_VIEW_TYPE_NO_PERMISSION = "no_permission"
        val ERROR_VIEW_TYPE_NO_RECORD = "no_record"//无记录
        val ERROR_VIEW_TYPE_LOADING = "loading"
        val ERROR_VIEW_TYPE_JUMPER = "jumper"//跳转
        val ERROR_VIEW_TYPE_ABNORMAL = "查询异常"
    }

    /**
     * Holds the last type passed to a string showErrorView overload, or the type read from XML. It
     * stays no record when the attribute is absent or outside 0 to 4.
     */
    private var currentErrorType = ERROR_VIEW_TYPE_NO_RECORD

    init {
        initView(attrs, defStyleAttr, defStyleRes)
    }

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.ErrorView, defStyleAttr, defStyleRes)
        // The cev_style value maps 0 to no record, 1 to no permission, 2 to HTTP 404, 3 to loading
        // and 4 to jumper. Any other value keeps the default.
        when (array.getInt(R.styleable.ErrorView_cev_style, 0)) {
            0 -> currentErrorType = ERROR_VIEW_TYPE_NO_RECORD
            1 -> currentErrorType = ERROR_VIEW_TYPE_NO_PERMISSION
            2 -> currentErrorType = ERROR_VIEW_TYPE_HTTP_404
            3 -> currentErrorType = ERROR_VIEW_TYPE_LOADING
            4 -> currentErrorType = ERROR_VIEW_TYPE_JUMPER
        }
        // The TypedArray is recycled before inflation, once the only value needed has been read.
        array.recycle()

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the returned root is this view itself and the children are
        // looked up inside it.
        val root = layoutInflater.inflate(R.layout.error_view_layout, this, true)
        //set orientation
        setOrientation(LinearLayout.VERTICAL)
        setGravity(Gravity.CENTER)

        //get views
        loadingView = root.findViewById(R.id.error_loading_view)
        errorImage = root.findViewById(R.id.error_image)
        errorTitle = root.findViewById(R.id.error_title)
        errorMsg = root.findViewById(R.id.error_msg)
        errorMessageLayout = root.findViewById(R.id.error_message_layout)
        // The LayoutTransition animates children appearing and disappearing when the show methods
        // toggle their visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayoutTransition(LayoutTransition())
        }
    }

    /**
     * Only true has an effect: it hides the message layout. False leaves everything as it is,
     * which is how showNoCordView calls it.
     */
    fun showProcess(show: Boolean) {
        if (show) {
            errorMessageLayout?.visibility = View.GONE
        }
    }


    /**
     * 404 and the abnormal type show the network error image with stored title and message
     * strings. Any unrecognised type becomes the message under the network error title, and jumper
     * only makes the layer visible. For example, showErrorView("timeout") shows the network image,
     * the error_net title and the message timeout.
     */
    fun showErrorView(type: String) {
        visibility = View.VISIBLE
        if (type == ERROR_VIEW_TYPE_HTTP_404 || type == ERROR_VIEW_TYPE_ABNORMAL) {
            val errorTitle = context.getString(R.string.error_net)
            val errorMsg = context.getString(R.string.error_net_msg)
            showErrorView(R.drawable.network_error, errorTitle, errorMsg)
        } else if (type == ERROR_VIEW_TYPE_NO_RECORD) {
            showNoCordView()
        } else if (type == ERROR_VIEW_TYPE_LOADING) {
            showProcess(true)
        } else if (type == ERROR_VIEW_TYPE_JUMPER) {
            //do nothing
        } else {
            val errorTitle = context.getString(R.string.error_net)
            showErrorView(R.drawable.network_error, errorTitle, type)
        }

        currentErrorType = type
    }

    /**
     * Here the caller supplies the title and message, and the error types use the net_error
     * drawable. An unrecognised type changes nothing on screen but is still recorded as the
     * current type.
     */
    fun showErrorView(type: String, title: String, msg: String) {
        if (type == ERROR_VIEW_TYPE_HTTP_404 || type == ERROR_VIEW_TYPE_ABNORMAL) {
            showErrorView(R.drawable.net_error, title, msg)
        } else if (type == ERROR_VIEW_TYPE_NO_RECORD) {
            showNoCordView()
        } else if (type == ERROR_VIEW_TYPE_LOADING) {
            showProcess(true)
        } else if (type == ERROR_VIEW_TYPE_JUMPER) {
            //do nothing
        }
        currentErrorType = type
    }


    fun showErrorView(@DrawableRes imageRes: Int, title: String, msg: String) {
        visibility = View.VISIBLE
        // Shows the message layout again in case showProcess(true) hid it.
        errorMessageLayout!!.visibility = View.VISIBLE
        this.errorImage?.setImageResource(imageRes)
        this.errorTitle?.text = title
        // showNoCordView hides the title, so it is shown again here.
        this.errorTitle?.visibility = View.VISIBLE
        this.errorMsg?.text = msg
        this.errorMsg?.visibility = View.VISIBLE
    }


    /**
     * Shows the empty-data state with a fixed image and message on the normal background colour.
     * No other method here resets that background.
     */
    fun showNoCordView() {
        visibility = View.VISIBLE
        showProcess(false)
        setBackgroundColor(resources.getColor(R.color.normal_bg_color))
        errorMsg?.text = context.getString(R.string.error_no_record)
        errorImage?.setImageResource(R.drawable.no_record)
        // Hidden until a later showErrorView shows an error with its title.
        errorTitle?.visibility = View.GONE
        errorMessageLayout?.visibility = View.VISIBLE
    }
}
