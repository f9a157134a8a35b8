/*
 * Defines the calls between the order-detail screen and its presenter. The view supplies the order
 * id and load type and receives a page of records with an end flag, and the presenter exposes one
 * query.
 */
package com.meltavex.zhangfei.views.activity.person.order.detail

import com.meltavex.zhangfei.data.model.OrderDetailResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface OrderDetailContract {

    interface View : MvpView {

        fun getOrderId(): String?

        fun getLoadType(): Int

        fun showOrderRecords(records: MutableList<OrderDetailResponse.OrderDetail>?, isEnd: Boolean)
    }

    interface Present : MvpPresenter<View> {
        fun queryOrderDetail()
    }
}
