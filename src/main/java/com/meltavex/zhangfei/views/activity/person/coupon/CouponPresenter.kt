/*
 * Requests paged coupon lists and adds a coupon by code, running each repository call on the io
 * scheduler and delivering callbacks on the main scheduler. Both list queries build the same page,
 * pagesize and usetype parameters from the shared page counter. Successful responses go to
 * checkCode and failures to showDefaultError. dealResult moves the counter forward when more data
 * remain, and it treats a non-coupon response as a successful add.
 */
package com.meltavex.zhangfei.views.activity.person.coupon

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CouponResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class CouponPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BasePresenter<CouponContract.View>(repository, main, io), CouponContract.Present {

    /**
     * Next page to request. It starts at 1, a fresh load resets it to 1, and only dealResult
     * increments it.
     */
    private var page = 1
    private var pageSize = 10

    override fun queryAllCoupons() {
        // load type 2 keeps the current page, any other load starts over
        if (view == null || view?.getLoadType() != 2) {
            page = 1
        }
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["pagesize"] = pageSize.toString()
        view?.run {
            val useType = getUseType()
            // Zero or negative use types leave out the usetype key.
            if (useType > 0) {
                map["usetype"] = useType.toString()
            }
        }
        view?.showLoadingDialog()
        // subscribeOn runs the request on ioScheduler and observeOn delivers both callbacks on
        // mainScheduler, whichever comes first in the chain.
        val disposable =  repository.getAllCoupons(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun queryCanUseCoupons() {
        // load type 2 keeps the current page, any other load starts over
        if (view == null || view?.getLoadType() != 2) {
            page = 1
        }
        val map = HashMap<String, String>()
        map["page"] = page.toString()
        map["pagesize"] = pageSize.toString()
        view?.run {
            val useType = getUseType()
            if (useType > 0) {
                map["usetype"] = useType.toString()
            }
        }
        view?.showLoadingDialog()
        // Uses the same parameters as queryAllCoupons, but sends them to the usable-coupons call.
        val disposable =  repository.getCanUseCoupon(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun addCoupon() {
        val couponCode = view?.getCouponNum()
        // A missing or empty code shows a message and sends no request.
        if (couponCode.isNullOrEmpty()) {
            view?.showError("请输入优惠券")
            return
        }
        val disposable = repository.addCoupon(view?.getToken(), couponCode)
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
        if (response is CouponResponse) {
            // Only an explicit false advances the page, so null data or a null isEnd leaves it as
            // is. For example, page 1 returning isEnd=false makes page 2, which the next load type
            // 2 query requests.
            if (response.data?.isEnd == false) {
                page++
            }
            // A missing isEnd is passed as true, which ends paging.
            view?.showCoupons(response.data?.list, response.data?.isEnd ?: true)
        }else{
            // Any other response type is reported as a successful add.
            view?.addSuccess()
        }
    }

}
