/*
 * Fetches one page of order records per call and hands it to the view. mPage resets to 1 unless
 * the load type is 2. It is sent with the page size and order id, and it advances only after a
 * page that is not the last.
 */
package com.meltavex.zhangfei.views.activity.person.order.detail

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.OrderDetailResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class OrderDetailPresenter(
        repository: AppRepository,
        mainScheduler: Scheduler,
        ioScheduler: Scheduler
) : BasePresenter<OrderDetailContract.View>(repository, mainScheduler, ioScheduler), OrderDetailContract.Present {

    /**
     * Example: a first load requests page 1; a response with isEnd false moves mPage to 2, so the
     * next load-more asks for page 2.
     */
    private var mPage = 1
    private var mPageSize = 10

    override fun queryOrderDetail() {

        // only loading more keeps the current page
        if (view?.getLoadType() != 2) {
            mPage = 1
        }

        val map = HashMap<String, String?>()
        map["page"] = mPage.toString()
        map["pagesize"] = mPageSize.toString()
        map["orderId"] = view?.getOrderId()
        view?.showLoadingDialog()

        val disposable = repository
                .getOrderDetail(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ response ->
                    checkCode(response)
                }, { throwable ->
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        when (response) {
            is OrderDetailResponse -> {
                // A null data or isEnd counts as the end: mPage does not advance, and the view
                // receives true.
                if (response.data?.isEnd == false) {
                    mPage++
                }
                view?.showOrderRecords(response.data?.list, response.data?.isEnd ?: true)
            }
        }
    }
}
