/*
 * Loads the user's current package and the packages available in the view's area, running each
 * request on the io scheduler and delivering results on the main one. Both queries pass their
 * response to checkCode, and dealResult tells the two response types apart by class to call the
 * matching view method.
 */
package com.meltavex.zhangfei.views.activity.person.change

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.views.base.BasePresenter

import io.reactivex.Scheduler

class ChangePackagePresenter(repository: AppRepository,
                             main: Scheduler,
                             io: Scheduler)
    : BasePresenter<ChangePackageContract.View>(repository, main, io),
        ChangePackageContract.Present {
    override fun queryAllPackages() {
        val areacode = view?.getAreacode()
        // The area code is checked before the loading dialog, so a missing one shows an error
        // without opening a dialog or sending a request.
        if (areacode.isNullOrBlank()) {
            view?.showError("未获取到城市位置")
            return
        }
        view?.showLoadingDialog()
        addDisposable(repository.queryPackages(view?.getToken(), areacode)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }) { showDefaultError() })
    }

    override fun queryCurrPackage() {
        addDisposable(repository.queryCurrPackage(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }) { showDefaultError() })
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is ProductListResponse) {
            response.data?.let { view?.showProductList(it) }
        } else if (response is CurrPackageResponse) {
            response.data?.let { view?.showCurrPackage(it) }
        }
    }
}
