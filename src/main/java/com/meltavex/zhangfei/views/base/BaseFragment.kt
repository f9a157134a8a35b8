/*
 * Base MVP fragment that inflates its root view once, caches it, and forwards error, login and
 * navigation calls to the host activity. On the first onCreateView, initView gets the presenter,
 * attaches this fragment to it, inflates the layout and prepares both bundles. Later calls reuse
 * the cached view. initData runs after each onViewCreated, and onDestroy detaches the presenter.
 * Tokens are stored through SPUtils, and one loading dialog is created lazily and reused.
 */
package com.meltavex.zhangfei.views.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.widgets.loading.ShapeLoadingDialog

/**
 * Description: Fragment基类<br/>
 */
abstract class BaseFragment<M : MvpView, T : BasePresenter<M>> :
        Fragment(), MvpView {

    abstract fun getChildPresent(): T?

    abstract fun getLayoutRes():Int

    val TAG: String = javaClass.simpleName

    var mPresenter: T? = null
    var mContentView: View? = null
    var mReceiverData: Bundle? = null
    var mDeliveryData: Bundle? = null


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is kept for the fragment's whole lifetime, so it is reused when the fragment
        // returns. A view can have only one parent, so it must be removed from its old container
        // before the framework adds it again.
        if (mContentView == null) {
            initView(inflater, container, savedInstanceState)
        } else {
            //缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除
            val parent = mContentView?.getParent()
            if (parent is ViewGroup) {
                parent.removeView(mContentView)
            }
        }

        return mContentView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    protected open fun initView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?) {
        mPresenter = getChildPresent()
        mPresenter?.attachView(this as M)
        mContentView = inflater?.inflate(getLayoutRes(), container, false)
        // Falls back to an empty bundle so subclasses can read mReceiverData without checking for
        // null.
        mReceiverData = ActivityNavigator.extras(activity)?:Bundle()
        mDeliveryData = Bundle()
    }


    override fun getToken(): String? {
        val code: String = "Bearer "
        return code+SPUtils.getValue("token")
    }

    override fun getRefreshToken(): String? {
        return SPUtils.getValue("refresh_token")
    }

    override fun setToken(token: String) {
        SPUtils.setValue("token", token)
    }

    protected open fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.detachView()
        mLoadingDialog = null
        mReceiverData?.clear()
    }

    var mLoadingDialog: ShapeLoadingDialog? = null

    /**
     * The host activity must be a BaseActivity; any other host throws ClassCastException here and
     * in the forwarding methods below.
     */
    override fun goToLogin(isGoToMain: Boolean) {
        (activity as BaseActivity<M, T>).goToLogin(isGoToMain)
    }

    override fun showError(err: String?) {
        (activity as BaseActivity<M, T>).showError(err)
    }

    override fun showErrorDialog(message: String?) {
        (activity as BaseActivity<M, T>).showErrorDialog(message)
    }

    override fun setGoToMain(goToMain: Boolean) {
        (activity as BaseActivity<M, T>).setGoToMain(goToMain)
    }

    override fun showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = ShapeLoadingDialog(activity);
        }

        // If the inner dialog is null, the check is not equal to false, so show is skipped rather
        // than called.
        if (mLoadingDialog?.dialog?.isShowing == false) {
            mLoadingDialog?.show()
        }
    }

    override fun closeLoadingDialog() {
        if (mLoadingDialog?.dialog?.isShowing ?: false) {
            mLoadingDialog?.dismiss()
        }
    }

    override fun showToast(msg: String?) {
        showError(msg);
    }
}
