/*
 * Checks the login inputs from the view and asks the repository for either an SMS code or a token,
 * off the main thread. Successful replies come back through dealResult and other statuses through
 * doOtherResult, which can send the user to bind a phone.
 */
package com.meltavex.zhangfei.views.activity.login

import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.TokenResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class LoginPresenter(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
) : BasePresenter<LoginContract.View>(repository, main, io), LoginContract.Present {

    /**
     * Eleven digits starting with 1: 12345678901 passes, while 1234567890 and 22345678901 fail.
     */
    private fun isPhone(phone: String) = phone.matches(Regex("1\\d{10}"))

    override fun sendCode() {
        val v = view ?: return
        if (!isPhone(v.getPhone())) {
            v.showError(Constants.Err.PHONE_INVAILD)
            return
        }
        v.showLoadingDialog()
        // The phone goes out encrypted through getSecret.
        addDisposable(repository.sendCode(v.getSecret())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun login(type: Int) {
        val v = view ?: return
        val phone = v.getPhone()
        val code = v.getCode()
        val params = HashMap<String, String?>()
        // The grant type is sms_code for every login type.
        params[Constants.Params.GRANT_TYPE] = "sms_code"
        if (type != 0) {
            params["LoginType"] = type.toString()
            // Missing third-party values are sent as empty strings.
            params["OpenId"] = v.getOpenId() ?: ""
            params["NickName"] = v.getNickName() ?: ""
            params["IconUrl"] = v.getIconUrl() ?: ""
        }
        // A third-party sign-in with no phone entered asks whether its account is bound yet.
        if (type == 0 || phone.isNotBlank()) {
            // Example: a QQ sign-in with a blank phone skips both checks and sends only the
            // account fields.
            if (!isPhone(phone)) {
                v.showError(Constants.Err.PHONE_INVAILD)
                return
            }
            if (code.isNullOrBlank()) {
                v.showError(Constants.Err.VERIFY_CODE_NULL)
                return
            }
            params["PhoneNumber"] = phone
            params["SmsCode"] = code
        }
        v.showLoadingDialog()
        addDisposable(repository.getToken(params)
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe({ checkCode(it, isSpecail = true) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        // A token reply without access_token does nothing; any other reply is treated as a sent
        // code.
        if (response is TokenResponse) {
            response.access_token?.let { view?.loginSuccess(it, response.refresh_token) }
        } else {
            view?.sendCodeSuccess()
        }
    }

    override fun doOtherResult(response: BaseResponse<*>) {
        // An unbound third-party account closes the dialog and opens the bind screen; other
        // statuses show the server message or LOGIN_FAIL.
        if (response.status == Constants.ResponseCode.OTHER_LOGIN_NOT_BING) {
            view?.closeLoadingDialog()
            view?.goToBindPhoneActivity()
        } else {
            showDefaultError(response.message ?: Constants.Err.LOGIN_FAIL)
        }
    }
}
