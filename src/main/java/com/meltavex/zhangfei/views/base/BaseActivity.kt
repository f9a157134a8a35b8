/*
 * Base for the app's MVP screens: onCreate sets the layout from getLayoutID, attaches the
 * presenter from getChildPresent, registers with AppManager, then runs initData and initView, and
 * onDestroy reverses this. It answers the MvpView calls a presenter makes with dialogs, toasts,
 * SPUtils token storage and ActivityNavigator moves that carry deliveryData in and receiverData
 * out. Title helpers share the findView cache, and other helpers cover the status bar, edit-text
 * focus and a GPS prompt.
 */
package com.meltavex.zhangfei.views.base

import android.app.ActivityManager
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.utils.StatusBarTint
import com.meltavex.zhangfei.views.widgets.MessageDialog
import com.meltavex.zhangfei.views.widgets.loading.LoadingDialog

/**
 * 基类 BaseActivity
 */
abstract class BaseActivity<L : MvpView, T : BasePresenter<L>> : AppCompatActivity(), MvpView {
    // TAG
    val tag: String = javaClass.name
    // p层基类
    open var presenter: T? = null

    /**
     * Extras handed to this screen; initData fills it, or an empty Bundle when there are none, so
     * subclasses can read it without null checks until onDestroy clears it.
     */
    var deliveryData: Bundle? = null

    /**
     * Outgoing extras; initData gives it a fresh Bundle, and the navigation methods add the
     * is_goto_main flag to it before passing it on.
     */
    var receiverData: Bundle? = null

    /**
     * 布局 LayoutId
     * **/
    abstract fun getLayoutID(): Int

    /**
     * 初始化 p层
     * **/
    abstract fun getChildPresent(): T?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set first so findView works inside initData and initView.
        setContentView(getLayoutID())
        presenter = getChildPresent()
        // The concrete activity must implement L, since this cast is unchecked; attaching before
        // initData lets subclasses use the presenter there.
        presenter?.attachView(this as L)
        AppManager.addActivity(this)
        initData()
        initView()
    }

    /**
     * 初始化view
     * **/
    open fun initView() {

    }

    /**
     * 设置title标题
     * **/
    fun setTitleText(text: String?) {
        (findView(R.id.title_text) as TextView?)?.text = text
    }

    /**
     * 设置右侧图片
     * **/
    fun setRightImage(i: Int) {
        (findView(R.id.right_img) as ImageView?)?.visibility = View.VISIBLE
        (findView(R.id.right_img) as ImageView?)?.setImageResource(i)
        (findView(R.id.right_img) as ImageView?)?.setOnClickListener({ onRightClick() })
    }

    /**
     * 设置右侧文字
     * **/
    fun setRightText(text: String) {
        (findView(R.id.right_txt) as TextView?)?.visibility = View.VISIBLE
        (findView(R.id.right_txt) as TextView?)?.text = text
        (findView(R.id.right_txt) as TextView?)?.setOnClickListener({ onRightClick() })
    }

    /**
     * Both right-side title views send their clicks here; it does nothing unless a subclass
     * overrides it.
     */
    open fun onRightClick() {

    }

    /**
     * 设置状态栏颜色
     * **/
    fun setStatusBarColor(i: Int) {
        // i is a color resource id: it tints the system status bar and the title layout's
        // background to the same color.
        var st = StatusBarTint(this)
                .setTintColor(resources.getColor(i))
                st.commit()
        (findView(R.id.title_layout) as RelativeLayout?)?.setBackgroundColor(getResources().getColor(i))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a shown loading dialog from outliving the activity, and the
        // presenter is detached so it stops calling back into this view.
        loadingDialog?.dismiss()
        presenter?.detachView()
        deliveryData?.clear()
        deliveryData = null
        AppManager.removeActivity(this)
    }

    private var loadingDialog: LoadingDialog? = null

    override fun showLoadingDialog() {
        // The dialog is created lazily once and reused, and it is shown only when not already
        // showing, so repeated calls leave a single dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }

        if (loadingDialog != null) {
            if (!loadingDialog!!.isShowing()) {
                loadingDialog?.show()
            }
        }
    }

    override fun closeLoadingDialog() {
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    override fun showError(err: String?) {
        showErrorDialog(err)
    }

    open fun initData() {
        deliveryData = ActivityNavigator.extras(this)
        if (null == deliveryData) {
            deliveryData = Bundle()
        }
        receiverData = Bundle()
    }

    override fun showErrorDialog(message: String?) {
        if (message != null) {
            val dialog = MessageDialog(this, message)
            dialog.showDialog()
        }
    }

    fun isAppOnForeground(): Boolean {
        val activityManager = getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = getApplicationContext().getPackageName()
        val appProcesses = activityManager.runningAppProcesses
        // With no process list to check, the app counts as background.
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false
        }
        for (appProcess in appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    override fun setGoToMain(goToMain: Boolean) {
        if (null != receiverData) {
            receiverData?.putBoolean("is_goto_main", goToMain)
        }
        ActivityNavigator.goToMain(this, receiverData)
    }

    override fun goToLogin(isGoToMain: Boolean) {
        receiverData?.putBoolean("is_goto_main", isGoToMain)
        ActivityNavigator.goToLogin(this, receiverData)
    }

    override fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun setToken(token: String) {
        SPUtils.setValue("token", token)
    }

    override fun getRefreshToken(): String? {
        return SPUtils.getValue("refresh_token")
    }

    override fun getToken(): String? {
        // The prefix is added on every read, so setToken must store the bare token.
        return "Bearer ${SPUtils.getValue("token")}"
    }

    fun setStatusBarLayout(llBar: LinearLayout) {
        //绘制沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

            llBar.setVisibility(View.VISIBLE)
            val statusBarHeight = getStatusBarHeight()
            // The cast needs llBar to sit in a LinearLayout parent; below KitKat nothing changes
            // and the bar keeps its visibility.
            val layoutParams = llBar.getLayoutParams() as LinearLayout.LayoutParams
            layoutParams.height = statusBarHeight
            llBar.setLayoutParams(layoutParams)
        }
    }

    /**
     * 给状态栏下面的布局加上状态栏高度的 padding
     */
    protected fun setStatusBarPadding(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window = getWindow()
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // Replaces all padding with a top inset only, so any existing left, right and bottom
            // padding is lost.
            view.setPadding(0, getStatusBarHeight(), 0, 0)
        }
    }

    /**
     * 通过反射机制获取到状态栏的高度（px），失败时返回 0
     */
    private fun getStatusBarHeight(): Int {
        var statusBarHeight = 0
        try {
            // Uses reflection on the platform's internal dimen class: the field holds a resource
            // id, not a size, and that id is then resolved to pixels.
            val c = Class.forName("com.android.internal.R\$dimen")
            val o = c.newInstance()
            val field = c.getField("status_bar_height")
            val x = Integer.parseInt(field.get(o).toString())
            statusBarHeight = resources.getDimensionPixelSize(x)
        } catch (e: Exception) {
            e.printStackTrace()
            statusBarHeight = 0
        }

        return statusBarHeight
    }

    /**
     * edittext获取光标
     */
    protected fun requestFocusEditText(_focusEditText: EditText) {
        _focusEditText.setFocusable(true)
        _focusEditText.setFocusableInTouchMode(true)
        _focusEditText.requestFocus()
        // Moves the caret to the end of the current text.
        _focusEditText.setSelection(_focusEditText.getText().length)
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Each id goes to findViewById once, then comes from the map; a missing view is stored as null
     * and searched again. Replaced views need clearViewCache, or stale ones come back.
     */
    open fun findView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache?.get(i)
        if (v == null) {
            v = findViewById(i)
            viewCache?.put(i, v)
        }
        return v
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    fun initGPS() {
        // 判断GPS模块是否开启，如果没有则提示开启
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "请打开GPS", Toast.LENGTH_SHORT).show()

            var builder = AlertDialog.Builder(this)
            builder.setTitle("请打开GPS连接")
            builder.setMessage("为了更精准的定位，请先打开GPS")
            builder.setPositiveButton("设置") { dialog, i ->
                val abroadIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The hint dialog opens before the settings screen, and the result comes back to
                // onActivityResult with Constants.REQUEST_OPEN_GPS.
                showErrorDialog("打开后直接点击返回键即可，若不打开返回下次将再次出现")
                startActivityForResult(abroadIntent, Constants.REQUEST_OPEN_GPS)
            }
            builder.setNeutralButton("取消", DialogDismissListener)
            builder.show()
        }
    }

    /**
     * One stateless listener is shared by every cancel button; it only dismisses the dialog.
     */
    private object DialogDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }


}
