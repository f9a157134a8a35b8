/*
 * Defines the calls between the wallet detail screen and its presenter: the presenter reads
 * getLoadType to choose a page and hands each page back through showChangeDetail.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.detail

import com.meltavex.zhangfei.data.model.ChangeDetailReponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface WalletDetailContract {

    interface View :MvpView{

        fun showChangeDetail(list: MutableList<ChangeDetailReponse.ChangeDetail>,isEnd: Boolean)

        fun getLoadType(): Int
    }

    interface Present : MvpPresenter<View>{
        fun queryWalletDetail()
    }
}
