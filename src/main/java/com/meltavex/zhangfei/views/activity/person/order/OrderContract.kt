/*
 * Pairs the order list screen with its presenter. The view supplies the start and end dates and a
 * load type, and receives each result list with an isEnd flag. The presenter formats picked dates
 * and runs date-based searches.
 */
package com.meltavex.zhangfei.views.activity.person.order

import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface OrderContract {
    interface View : MvpView {
        fun showOrderList(orderList: MutableList<OrderResponse.Order>?, isEnd: Boolean)
        fun getEndTime(): String?
        fun getStartTime(): String?
        fun getLoadType(): Int
    }

    interface Present : MvpPresenter<View> {
        fun dealSelectDate(isStart: Boolean, year: String, month: String, day: String): String
        fun searchOrderByDate(type: Int)
    }
}
