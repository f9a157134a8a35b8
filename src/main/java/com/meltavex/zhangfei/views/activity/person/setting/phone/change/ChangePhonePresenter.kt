/*
 * Validates the phone-change form read from the view, sends the matching repository request and
 * reports the outcome back through the view. Each of the three actions first records its kind in
 * type, then runs its checks and subscribes with work on the io scheduler and results on the main
 * scheduler. dealResult later reads type to pick the view callback. Any stream error goes to
 * showDefaultError.
 */
package com.meltavex.zhangfei.views.activity.person.setting.phone.change

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.HashMap

class ChangePhonePresenter(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
) : BasePresenter<ChangePhoneContract.View>(repository, main, io), ChangePhoneContract.Present {

    /**
     * Kind of the last action started: 0 is send code, 1 is verify old phone and 2 is change
     * phone. Only dealResult reads it.
     */
    private var type = 0

    override fun sendCode() {
        type = 0
        // The blank check is on the phone field, while the request below sends getSecret.
        if (view?.getPhone().isNullOrBlank()) {
            view?.showError("请输入正确的手机号")
        } else {
            val secret = view?.getSecret()
            view?.showLoadingDialog()
            addDisposable(
                repository.sendCode(secret)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        checkCode(it, "sendCode")
                    }, {
                        showDefaultError()
                    })
            )
        }
    }

    override fun checkOldPhone() {
        type = 1
        val phone = view?.getPhone()
        if (phone.isNullOrBlank()) {
            view?.showError("请输入原手机号")
        } else if (phone != view?.getOldPhone()) {
            view?.showError("请输入原手机号")
        } else {
            val code = view?.getCode()
            if (code.isNullOrBlank()) {
                view?.showError("请输入验证码")
            } else {
                // phone and code are smart-cast to non-null here because isNullOrBlank returned
                // false for both.
                val params = HashMap<String, String>()
                params["PhoneNumber"] = phone
                params["SmsCode"] = code

                addDisposable(
                    repository.checkOldPhone(view?.getToken(), params)
                        .observeOn(mainScheduler)
                        .subscribeOn(ioScheduler)
                        .subscribe({
                            checkCode(it)
                        }, {
                            showDefaultError()
                        })
                )
            }
        }
    }

    override fun changePhone() {
        type = 2
        val phone = view?.getPhone()
        if (phone.isNullOrBlank()) {
            view?.showError("请输入新手机号")
        } else if (phone == view?.getOldPhone()) {
            view?.showError("不能更改为原手机号")
        } else {
            val code = view?.getCode()
            if (code.isNullOrBlank()) {
                view?.showError("请输入验证码")
            } else {
                val params = HashMap<String, String>()
                params["PhoneNumber"] = phone
                params["SmsCode"] = code

                addDisposable(
                    repository.changePhone(view?.getToken(), params)
                        .observeOn(mainScheduler)
                        .subscribeOn(ioScheduler)
                        .subscribe({
                            checkCode(it)
                        }, {
                            showDefaultError()
                        })
                )
            }
        }
    }

    override fun dealResult(response: BaseResponse<*>) {
        // With type 0 (code sent), the view moves to the next step. With type 1 or 2, the action
        // counts as finished.
        if (type == 0) {
            view?.showNext()
        } else {
            view?.showSuccess()
        }
    }
}
