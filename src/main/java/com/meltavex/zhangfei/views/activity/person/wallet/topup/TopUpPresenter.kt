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

    override fun applyPay() {
        val money = getView()?.getMoney()
        // A blank amount stops before any request; the text is sent as typed, with no parsing or
        // range check here.
        if (money.isNullOrBlank()) {
            getView()?.showError("请输入金额")
            return
        }
        // "0" means no payment method has been chosen yet.
        if (getView()?.getPayment() == "0") {
            getView()?.showError("请选择充值方式")
            return
        }
        val map = HashMap<String, String?>()
        map["payType"] = getView()?.getPayType()
        map["payment"] = getView()?.getPayment()
        map["payMoney"] = getView()?.getMoney()
        getView()?.showLoadingDialog()
        val disposable = repository.creatPayOrder(getView()?.getToken(), map)
                .observeOn(mainThread)
                .subscribeOn(ioThread)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun queryPayResult() {
        val payOrderNo = getView()?.getPayOrder()
        // There is no order number until showOrderInfo has stored one.
        if (payOrderNo.isNullOrBlank()) {
            getView()?.showError("未获取到支付单号")
            return
        }
        val disposable = repository.queryPayResult(getView()?.getToken(), payOrderNo)
                .observeOn(mainThread)
                .subscribeOn(ioThread)
                .subscribe({ checkCode(it) }, { showDefaultError() })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is CreatPayResponse) {
            // A created order starts the chosen payment SDK.
            getView()?.showOrderInfo(response.getData())
        } else {
            // Any other response type is taken as a finished payment.
            getView()?.goToWallet()
        }
    }

}
