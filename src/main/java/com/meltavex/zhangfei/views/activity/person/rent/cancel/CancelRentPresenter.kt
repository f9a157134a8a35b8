/*
 * Presenter for cancelling a rental: queryCurrPackage and doRentBack each call AppRepository on
 * the io scheduler, deliver on the main scheduler, pass the response to checkCode and keep the
 * subscription through addDisposable. dealResult tells the two requests apart by response type, so
 * a CurrPackageResponse shows the package and any other response means the rent was returned.
 * doOtherResult turns server error statuses into dialogs.
 */
package com.meltavex.zhangfei.views.activity.person.rent.cancel

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class CancelRentPresenter constructor(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
) : BasePresenter<CancelRentContract.View>(repository, main, io),
    CancelRentContract.Present {

    override fun queryCurrPackage() {
        view?.showLoadingDialog()
        val disposable = repository.queryCurrPackage(view?.getToken())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe({ checkCode(it) }, { showDefaultError() })
        addDisposable(disposable)
    }

    override fun doRentBack() {
        val disposable = repository.cancelRent(view?.getToken())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe({ checkCode(it, "", true, true) }, { showDefaultError() })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is CurrPackageResponse) {
            // When data is null, nothing is shown.
            response.data?.let {
                view?.showCurrPackage(it)
            }
        } else {
            view?.showDialog("退租成功", "租金已退还到您的钱包", 0, 0)
        }
    }

    override fun doOtherResult(response: BaseResponse<*>) {
        super.doOtherResult(response)
        // For 4011 and 4016, this opens a dialog with status 1 and the code as its type, then
        // returns early. Any other status falls through to the default error, using the server
        // message.
        when (response.status) {
            "4011" -> {
                view?.showDialog("已欠费", response.message ?: "", 1, 4011)
                return
            }
            "4016" -> {
                view?.showDialog("电池未归还", response.message ?: "请到门店归还电池", 1, 4016)
                return
            }
        }
        showDefaultError(response.message ?: "")
    }
}
