/*
 * Looks up a battery by the view's id and turns the reply into view calls. The request is
 * subscribed on the io scheduler and observed on the main one, then passed to checkCode. Both
 * overrides react only to ScanCodeResponse: dealResult shows success, while doOtherResult closes
 * the loading dialog, speaks the message and branches on status.
 */
package com.meltavex.zhangfei.views.activity.scan

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ScanCodeResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class ScanCodePresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<ScanCodeContract.View>(repository, main, io), ScanCodeContract.Present {
    override fun queryBatteryInfo() {
       val batteryid= view?.getBatteryId()
        // A null or blank id stops here with a toast, so no request is made and no loading dialog
        // is opened.
        if (batteryid.isNullOrBlank()) {
            view?.showToast("未获取到电池id")
        } else {
           view?.showLoadingDialog()
            val messageDis = repository.queryBatteryInfo(view?.getToken(), batteryid).observeOn(mainScheduler).subscribeOn(ioScheduler).subscribe({
                checkCode(it, "", true, true)
            }, {showDefaultError() })
            addDisposable(messageDis)
        }
    }

    override fun dealResult(response: BaseResponse<*>) {
        when(response){
            is ScanCodeResponse ->{
               view?.showSuccess()
            }
        }
    }

    override fun doOtherResult(response: BaseResponse<*>) {
        when(response){
            is ScanCodeResponse ->{
                view?.closeLoadingDialog()
                view?.startSpeeking(response.message?:"扫码失败")
                // Status 4019 prompts through a dialog, and 4015 opens payment with type 3 only
                // when money is present, otherwise nothing further happens; any other status shows
                // failure.
                when (response.status) {
                    "4019" -> {
                        view?.showPayDialog(type="4",money =response.data?.money,msg = response.message)
                    }
                    "4015"->{
                        response.data?.money?.let {money->
                            view?.goToPayActivity("3", money)
                        }
                    }
                   else ->{
                        view?.showFail()
                       showDefaultError(response.message?:"扫码失败")
                    }
                }
            }
        }
    }
}
