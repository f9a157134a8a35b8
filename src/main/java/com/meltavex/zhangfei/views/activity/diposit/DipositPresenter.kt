/*
 * Loads the package list for the area code the view supplies and returns it to the view.
 * queryAllPackages validates the area code, shows a loading dialog, then runs the repository call
 * on the io scheduler and delivers the result on the main scheduler. A success goes to checkCode
 * and a failure goes to the default error. dealResult shows the list only when the response is a
 * ProductListResponse.
 */
package com.meltavex.zhangfei.views.activity.diposit

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class DipositPresenter(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler
) : BasePresenter<DipositContract.View>(repository, main, io), DipositContract.Present {

    override fun queryAllPackages() {
        val city = view?.getAreacode()
        // A null or blank area code ends the request here with an error message, and no network
        // call is made.
        if (city.isNullOrBlank()){
            view?.showError("未获取到城市位置")
        } else {
            view?.showLoadingDialog()
            val disposable = repository.queryPackages(view?.getToken(), city)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        checkCode(it)
                    }, {
                        showDefaultError()
                    })
            // Registering the subscription lets the base presenter dispose it, so a late result is
            // not delivered to a finished view.
            addDisposable(disposable)
        }
    }

    override fun dealResult(response: BaseResponse<*>) {
        // Other response types are ignored, and a null data field shows nothing.
        if (response is ProductListResponse){
            response.data?.let {
                view?.showProductList(it)
            }
        }
    }
}
