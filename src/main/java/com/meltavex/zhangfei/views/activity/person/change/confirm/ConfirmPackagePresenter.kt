/*
 * Drives confirming a package change and paying for it: confirmPackage fetches confirmation
 * details, applyPayChange submits payment parameters as a string map. Each request runs on the io
 * scheduler and reports on the main one; responses go to checkCode, and both result overrides
 * branch on whether the response is a ConfirmPackageResponse.
 */
package com.meltavex.zhangfei.views.activity.person.change.confirm

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ConfirmPackageResponse
import com.meltavex.zhangfei.views.base.BasePresenter

import io.reactivex.Scheduler

class ConfirmPackagePresenter(repository: AppRepository,
                              main: Scheduler,
                              io: Scheduler)
    : BasePresenter<ConfirmPackageContract.View>(repository, main, io),
        ConfirmPackageContract.Present {
    override fun confirmPackage() {
        view?.showLoadingDialog()
        addDisposable(repository.confirmPackage(view?.getToken(), view?.getPackageId(), view?.getMonth())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it, "", true, true)
                }) { showDefaultError() })
    }

    override fun applyPayChange() {
        // Null values are allowed because payMoney is stored even when the view returns null,
        // while packageId and month are left out instead.
        val map = HashMap<String, String?>()
        map["payType"] = "1"
        view?.getPackageId()?.let { map["packageId"] = it }
        val month = view?.getMonth()
        // Month is sent only when it parses to a positive number, so "3" is included while "0" is
        // omitted.
        if (month != null && month.toInt() > 0) {
            map["month"] = month
        }
        map["payMoney"] = view?.getPayMoney()
        view?.showLoadingDialog()
        addDisposable(repository.payByChange(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }) { showDefaultError() })
    }

    /**
     * Any response other than ConfirmPackageResponse ends in showChangeSuccess.
     */
    override fun dealResult(response: BaseResponse<*>) {
        if (response is ConfirmPackageResponse) {
            // A ConfirmPackageResponse with null data shows nothing, not success.
            response.data?.let { view?.showConfirmInfo(it) }
        } else {
            view?.showChangeSuccess()
        }
    }

    override fun doOtherResult(response: BaseResponse<*>) {
        // Other response types fall through with no action here.
        if (response is ConfirmPackageResponse) {
            showDefaultError(response.message.orEmpty())
            // These statuses need extra handling on the view
            when (response.status) {
                "4010", "4011", "4016", "4027" -> view?.showSpecialError()
                else -> {
                }
            }
        }
    }
}
