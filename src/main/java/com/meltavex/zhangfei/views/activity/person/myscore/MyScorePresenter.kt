/*
 * Fetches the user's point records ten per request on the io scheduler and hands the total, the
 * items and the end flag to the view on the main scheduler. The page number is kept between calls.
 */
package com.meltavex.zhangfei.views.activity.person.myscore

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.MyScoreResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class MyScorePresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<MyScoreContract.View>(repository, main, io), MyScoreContract.Present {
    val pageSize = "10"
    private var page = 1

    override fun getMyScore() {

        // 非加载更多时从第一页开始
        if (view?.getLoadType() != 2) {
            page = 1
        }
        repository.getMyScores(view?.getToken(), page.toString(), pageSize)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it, "getMyScore")
                }, {
                    showDefaultError()
                })
                .let { addDisposable(it) }
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is MyScoreResponse) {
            response.data?.let {
                // The page advances only when data arrives, so a failed request asks for the same
                // page next time. For example, the first load fetches page 1 and leaves page at 2
                // for the next load-more.
                page++
                view?.showMyScore(it.allPoint,it.detailList, it.isEnd)
            }
        }
    }

}
