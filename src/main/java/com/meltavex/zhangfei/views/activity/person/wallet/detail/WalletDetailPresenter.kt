/*
 * Fetches wallet change records ten per page on the io scheduler and passes them to the view on
 * the main scheduler. A load type of 2 keeps the current page, and any other value resets it to 1.
 * Failures go to showDefaultError.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.detail

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ChangeDetailReponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class WalletDetailPresenter(repository: AppRepository,main: Scheduler,io: Scheduler)
    :BasePresenter<WalletDetailContract.View>(repository,main,io), WalletDetailContract.Present
{

    val pageSize = "10"
    private var page = 1

    override fun queryWalletDetail() {
        if(view?.getLoadType() != 2){
            page = 1
        }
        val params = HashMap<String,String>()
        params["page"] = page.toString()
        params["pageSize"] = pageSize
        view?.showLoadingDialog()
        val disposable = repository.queryWalletDetail(view?.getToken(),params)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                },{
                    showDefaultError()
                })

        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        when(response){
            is ChangeDetailReponse -> {
                val list = response.data?.list
                list?.also {
                    // The page advances only when the list is non-null. For example, after page 1
                    // loads, page becomes 2, so the next load-more requests page 2. A missing
                    // isEnd is treated as the end.
                    page ++
                    view?.showChangeDetail(it,response.data?.isEnd ?: true)
                }
            }
        }
    }
}
