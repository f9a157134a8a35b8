/*
 * Checks the view's input, sends create-order and query-result requests to the repository, and
 * passes each response to checkCode. dealResult then routes a response by its type: order info
 * goes back to the view to start payment, and anything else sends the user to the wallet.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.topup

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.HashMap

class TopUpPresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<TopUpContract.View>(repository, main, io)
        , TopUpContract.Present {

    /**
     * Example: amount "50" with WeChat gives the map payType "6", payment "1", payMoney "50". A
     * blank or whitespace-only amount stops here with an error.
     */
    override fun applyPay() {
        val money = view?.getMoney()
        if (money.isNullOrBlank()) {
            view?.showError("请输入金额")
            return
        }
        if (view?.getPayment() == "0") {
            view?.showError("请选择充值方式")
            return
        }
        val map = HashMap<String, String?>()
        map["payType"] = view?.getPayType()
        map["payment"] = view?.getPayment()
        map["payMoney"] = view?.getMoney()
        view?.showLoadingDialog()
        // Network work runs on the io scheduler and results come back on main for the view. The
        // disposable is kept so the base presenter can dispose it.
        val disposable = repository.creatPayOrder(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun queryPayResult() {
        val payOrderNo = view?.getPayOrder()
        if (payOrderNo.isNullOrBlank()) {
            view?.showError("未获取到支付单号")
            return
        }
        val disposable = repository.queryPayResult(view?.getToken(), payOrderNo)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() })
        addDisposable(disposable)
    }

    /**
     * Any response that is not a CreatPayResponse, such as a query result, is treated as a
     * finished payment.
     */
    override fun dealResult(response: BaseResponse<*>) {
        if (response is CreatPayResponse) {
            view?.showOrderInfo(response.data)
        } else {
            view?.goToWallet()
        }
    }

}
