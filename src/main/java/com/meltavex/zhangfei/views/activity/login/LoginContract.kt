/*
 * The presenter pulls every input through the view's getters and reports through three callbacks:
 * a token, a sent code, or a third-party account that needs a phone bound.
 */
package com.meltavex.zhangfei.views.activity.login

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

/**
 * Log in with phone and SMS code (LoginActivity), or bind a phone to a third-party account
 * (BindPhoneActivity).
 */
interface LoginContract {

    interface View : MvpView {
        /**
         * Never null; an empty field gives an empty string.
         */
        fun getPhone(): String

        fun getCode(): String?

        /** The third-party account id, null for a phone login. */
        fun getOpenId(): String?

        fun getLoginType(): Int

        fun getNickName(): String?

        fun getIconUrl(): String?

        /** The phone number RSA-encrypted, sent to ask for a code. */
        fun getSecret(): String?

        fun loginSuccess(assesToken: String, refreshToken: String?)

        /**
         * Called when the code request succeeded; the view then starts its countdown.
         */
        fun sendCodeSuccess()

        fun goToBindPhoneActivity()
    }

    interface Present : MvpPresenter<View> {
        /** 0 phone and code; another type is a third-party sign-in (1 WeChat, 2 QQ). */
        fun login(type: Int)

        fun sendCode()
    }
}
