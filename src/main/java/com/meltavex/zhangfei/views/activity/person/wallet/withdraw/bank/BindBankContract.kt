/*
 * Pairs a view that supplies the name, ID number, bank card number and phone as nullable strings,
 * and reports success, with a presenter whose one action binds the card.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw.bank

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface BindBankContract {

    interface View : MvpView {
        fun getRealName(): String?   //用户姓名

        fun getIDCard(): String? //身份证号

        fun getBankCard(): String?   //银行卡号

        fun getPhone(): String?  //手机号

        fun showSuccess()   //成功
    }

    interface Present : MvpPresenter<View> {

        fun bindCard()  //绑定银行卡

    }
}
