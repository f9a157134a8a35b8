/*
 * Sends one payment request built from whatever the view holds and routes the answer back. Change
 * payments ("3") go to payByChange and finish at once; other methods go to creatPayOrder and get a
 * pay order for their SDK. A successful answer passes through checkCode, and dealResult tells the
 * two kinds apart by response type.
 */
package com.meltavex.zhangfei.views.activity.pay

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class PayPresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<PayContract.View>(repository, main, io), PayContract.Present {

    /**
     * Change ("3") pays at once; WeChat and Alipay first get a pay order for their SDK. As for the
     * top-up, the server's "payType" is what is paid for and "payment" the way of paying.
     */
    override fun payMoney() {
        // Only what the view has goes out: a form field can't carry null.
        val map = hashMapOf(
                "payType" to view?.getPayment(),
                "payment" to view?.getPayType(),
                "payMoney" to view?.getMoney(),
                "packageId" to view?.getPackageId(),
                "month" to view?.getMonth(),
                "couponId" to view?.getCouponId(),
                "batteryId" to view?.getBatteryId(),
                "orderNo" to view?.getOrderNum()).filterValues { it != null }
        view?.showLoadingDialog()
        // The branch reads the pay type from the view again, not from the map: e.g. "1" goes to
        // creatPayOrder and "3" goes to payByChange.
        val request = if (view?.getPayType() == "3") repository.payByChange(view?.getToken(), map)
                      else repository.creatPayOrder(view?.getToken(), map)
        // The request runs on the io scheduler and its answer arrives on main; addDisposable keeps
        // the subscription.
        addDisposable(request
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    /**
     * Only creatPayOrder yields a CreatPayResponse here, so any other response comes from
     * payByChange and means the change payment is complete.
     */
    override fun dealResult(response: BaseResponse<*>) {
        if (response is CreatPayResponse) {
            view?.showOrderInfo(response.data)
        } else {
            view?.paySuccess()
        }
    }
}
