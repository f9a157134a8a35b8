/*
 * Checks a typed-in battery number and asks the repository for that battery's info, then turns the
 * reply into view actions. The request runs only for non-blank input; a loading dialog is shown
 * first. The call's result goes through checkCode; dealResult reports success for a
 * ScanCodeResponse, and doOtherResult handles its non-normal statuses.
 */
package com.meltavex.zhangfei.views.activity.scan.input

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ScanCodeResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

/**
 * @desc：输入电池编号
 *
 */
class InputBatteryNumPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BasePresenter<InputBatteryNumContract.View>(repository, main, io), InputBatteryNumContract.Present {


    override fun queryBatteryInfo() {
        // getBatteryId() supplies the entered battery number here; a detached view gives null, which
        // takes the blank branch.
        val batteryNum = view?.getBatteryId()
        // Null or whitespace-only input sends no request; in the else branch the value is known to
        // be non-null.
        if (batteryNum.isNullOrBlank()) {
            view?.showError("请输入电池号码")
        } else {
            view?.showLoadingDialog()
            val observable = repository.queryBatteryInfo(view?.getToken(), batteryNum)
            // The request runs on the io scheduler and its callbacks on the main scheduler, so
            // view calls are made on the main thread.
            val disposable = observable.observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        checkCode(it, "", true, true)
                    }) { showDefaultError() }
            // Kept with the presenter's other subscriptions rather than dropped.
            addDisposable(disposable)
        }
    }


    override fun dealResult(response: BaseResponse<*>) {
        when (response) {
            is ScanCodeResponse -> {
                view?.showSuccess()
            }
        }
    }

    /**
     * 处理正常数据外的异常情况
     */
    override fun doOtherResult(response: BaseResponse<*>) {
        when (response) {
            is ScanCodeResponse -> {
                view?.closeLoadingDialog()
                view?.showToast(response.message ?: "扫码失败")
                // Only "4015" and "4019" lead anywhere further. "4015" opens payment only if money
                // is present, while "4019" passes money as-is, even null, together with the
                // message.
                when (response.status) {
                    "4015" -> {
                        val data = response.data?.money
                        if (data != null) {
                            view?.goToPayActivity("3", data)
                        }
                    }
                    "4019" -> {
                        view?.showPayDialog("4", response.data?.money, response.message)
                    }
                }
            }
        }
    }

}
