/*
 * Pairs the renewal screen with its presenter: queryCurrOder fetches the current order, and the
 * view receives it through showCurrOrderInfo.
 */
package com.meltavex.zhangfei.views.activity.person.rent.remain

import com.meltavex.zhangfei.data.model.CurrOderResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface RemainRentContract {

    interface View : MvpView {
        fun showCurrOrderInfo(currOderInfo: CurrOderResponse.CurrOderInfo)

    }

    interface Present : MvpPresenter<View> {
        fun queryCurrOder()


    }
}
