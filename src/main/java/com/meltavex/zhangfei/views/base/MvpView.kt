/*
 * Contract that presenters call back into: token access, error and toast display, the loading
 * dialog, and navigation to login.
 */
package com.meltavex.zhangfei.views.base

/**
 * 核心接口：presenter 通过它调用界面（BaseActivity / BaseFragment 实现）
 */
interface MvpView {

    /**
     * The stored token with the "Bearer " prefix, ready for the Authorization header.
     */
    fun getToken(): String?

    fun getRefreshToken(): String?

    fun setToken(token: String)

    fun showError(err: String?)

    fun showErrorDialog(message: String?)

    fun showToast(msg: String?)

    fun showLoadingDialog()

    fun closeLoadingDialog()

    /**
     * Opens the login screen; isGoToMain travels to it as "is_goto_main".
     */
    fun goToLogin(isGoToMain: Boolean)

    fun setGoToMain(goToMain: Boolean)
}
