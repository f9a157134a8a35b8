/*
 * Contract for the wallet top-up screen: the view supplies the pay type, amount and the optional
 * package, battery, coupon and order values. It receives the created pay order to hand to WeChat
 * or Alipay, and can be told to show a dialog or go to the wallet.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.topup

import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface TopUpContract {

    interface View : MvpView {
        fun getPackageId(): String?

        fun getBatteryId(): String?

        fun getCouponId(): String?

        fun getOrderNum(): String?

        fun showDialog()

        /**
         * The created pay order, handed to WeChat or Alipay.
         */
        fun showOrderInfo(info: CreatPayResponse.CreatPayInfo?)

        /**
         * Unlike most of the getters here, it never returns null.
         */
        fun getPayType(): String

        fun getMoney(): String?

        /**
         * "0" none chosen, "1" WeChat, "2" Alipay.
         */
        fun getPayment(): String

        fun getPayOrder(): String?

        fun goToWallet()
    }

    interface Present : MvpPresenter<View> {
        fun applyPay()

        fun queryPayResult()
    }
}
