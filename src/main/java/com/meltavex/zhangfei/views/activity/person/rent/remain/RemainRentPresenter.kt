/*
 * Loads the user's current order for the remaining-rent screen. queryCurrOder requests it with the
 * view's token, and the base presenter's checkCode handles the reply; dealResult passes any order
 * data to the view.
 */
package com.meltavex.zhangfei.views.activity.person.rent.remain

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CurrOderResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class RemainRentPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<RemainRentContract.View>(repository, main, io), RemainRentContract.Present {

    override fun queryCurrOder() {
        // The request runs on the io scheduler and its result arrives on the main scheduler. If
        // the view is detached, a null token is passed.
        val disposable = repository.getRemianInfo(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        // The subscription is handed to the base presenter so that it can be disposed with it.
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        // The base handling always runs first. The order is shown only when the response is a
        // CurrOderResponse whose data is non-null.
        super.dealResult(response)
        if(response is CurrOderResponse){
            val currOrderInfo = response.data
            if(currOrderInfo != null){
                view?.showCurrOrderInfo(currOrderInfo)
            }
        }
    }
}
