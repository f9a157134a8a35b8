/*
 * Loads the wallet data for the view. queryWalletInfo shows a loading dialog and queries the
 * repository with the view's token. It hands each result to the base class's checkCode. dealResult
 * forwards the data of a ChangeResponse to showWalletInfo.
 */
package com.meltavex.zhangfei.views.activity.person.wallet

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ChangeResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class WalletPresenter(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler
) : BasePresenter<WalletContract.View>(repository, main, io), WalletContract.Present {

    override fun queryWalletInfo() {
        view?.showLoadingDialog()
        val disposable = repository.queryWalletInfo(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() })
        // The base class keeps the disposable, so the subscription can be disposed along with it.
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is ChangeResponse) {
            // When data is null or the response is another type, the view is not updated.
            response.data?.let {
                view?.showWalletInfo(it)
            }
        }
    }
}
