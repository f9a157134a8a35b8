/*
 * Contract between the payment screen and PayPresenter: the view supplies amount, method, order
 * and the optional package, battery, coupon and month values, and receives either a created pay
 * order or a finished payment.
 */
package com.meltavex.zhangfei.views.activity.pay

import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface PayContract {

    interface View : MvpView {
        fun getMoney(): String?
        /** 1 微信 2 支付宝 3 零钱 */
        fun getPayType(): String
        fun getOrderNum(): String?
        fun getCouponId(): String?
        fun getBatteryId(): String?
        fun getPackageId(): String?
        fun getMonth(): String?
        /** 支付的是什么（调用方传来的 type） */
        fun getPayment(): String?
        fun getPayOrder(): String?
        fun showOrderInfo(info: CreatPayResponse.CreatPayInfo?)
        fun showSuccess()
        /**
         * Called by PayPresenter when the answer is not a pay order, which means the change
         * payment went through.
         */
        fun paySuccess()
    }

    interface Present : MvpPresenter<View> {
        fun payMoney()
    }
}
