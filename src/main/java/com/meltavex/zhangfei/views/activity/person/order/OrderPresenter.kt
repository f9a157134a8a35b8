/*
 * Pages through the user's orders between optional start and end dates. page is the only state: it
 * resets to 1 unless the view is loading more, goes out with a fixed page size of 10, and advances
 * only after a page that is not the last. The next load more therefore asks for the following
 * page.
 */
package com.meltavex.zhangfei.views.activity.person.order

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class OrderPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BasePresenter<OrderContract.View>(repository, main, io), OrderContract.Present {

    private var page = 1
    private val pageSize = 10

    /**
     * Joins the parts with dashes in year-month-day order and adds no padding.
     */
    override fun dealSelectDate(isStart: Boolean, year: String, month: String, day: String): String {
        return "$year-$month-$day"
    }

    override fun searchOrderByDate(type: Int) {
        // 只有加载更多时保留页码
        if (view?.getLoadType() != 2) {
            page = 1
        }
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["pagesize"] = pageSize.toString()
        // Start and end times are sent only when the view has them.
        view?.getStartTime()?.let { map["startTime"] = it }
        view?.getEndTime()?.let { map["endTime"] = it }
        view?.showLoadingDialog()
        val disposable = repository.getOrderList(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is OrderResponse) {
            // Null data or a null isEnd leaves page unchanged; e.g. page 1 that is not the end
            // becomes 2, which the next load more sends.
            if (response.data?.isEnd == false) {
                page++
            }
            // A missing isEnd counts as the end, so the list stops offering more.
            view?.showOrderList(response.data?.list, response.data?.isEnd ?: true)
        }
    }
}
