/*
 * Declares what the withdraw presenter offers (list, withdraw, delete a card) and what the view
 * must supply and show.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw

import com.meltavex.zhangfei.data.model.BankCardListResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface WithdrawContract {
    interface Present : MvpPresenter<View> {
        fun queryBankCardList()
        fun applyWithDraw()
        fun deleteBankCard()
    }

    interface View : MvpView {
        /**
         * @param type  0 - 绑定银行卡 ， 1 - 未绑定银行卡
         */
        fun refreshBankCard(type: Int, bank: BankCardListResponse.Bank?)
        /**
         * 获取提现金额
         */
        fun getMoney(): String?

        fun deleteBankSuccess()

        /**
         * Called after a successful response that is neither a card list nor a delete.
         */
        fun showDialog()
    }
}
