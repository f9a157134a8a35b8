/*
 * Pairs the wallet view and presenter: queryWalletInfo fetches the data, and showWalletInfo
 * receives one ChangeResponse.Change.
 */
package com.meltavex.zhangfei.views.activity.person.wallet

import com.meltavex.zhangfei.data.model.ChangeResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface WalletContract {
    interface View : MvpView {
        fun showWalletInfo(change: ChangeResponse.Change)
    }

    interface Present : MvpPresenter<View> {
        fun queryWalletInfo()
    }
}
