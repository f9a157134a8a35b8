/*
 * Stores the user's package for a chosen number of days: queryCurrPackage loads the package to
 * show, and applyStore sends the days after checking that some were chosen. Both answers come back
 * through dealResult.
 */
package com.meltavex.zhangfei.views.activity.person.store

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class StorePresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<StoreContract.View>(repository, main, io), StoreContract.Present {

    override fun queryCurrPackage() {
        view?.showLoadingDialog()
        addDisposable(repository.queryCurrPackage(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }) { showDefaultError() })
    }

    override fun applyStore() {
        val days = view?.getDays()
        // Null or blank days, e.g. "" or "  ", stop here with a message and no request.
        if (days.isNullOrBlank()) {
            view?.showError("请选择寄存天数")
            return
        }
        view?.showLoadingDialog()
        addDisposable(repository.doPackageStorage(view?.getToken(), days)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }) { showDefaultError() })
    }

    /**
     * Both requests share this override: the package query shows the package, the storage answer
     * the result dialog.
     */
    override fun dealResult(response: BaseResponse<*>) {
        if (response is CurrPackageResponse) {
            response.data?.let { view?.showCurrPackage(it) }
        } else {
            // The days are read from the view again when the answer arrives, so the message uses
            // the current choice: 7 gives "您的套餐已寄存7天".
            view?.showDialog("寄存成功", "您的套餐已寄存${view?.getDays()}天", 0)
        }
    }
}
