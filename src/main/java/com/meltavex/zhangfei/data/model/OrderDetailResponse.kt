/*
 * Answer of getOrderDetail: one page of an order's records, with isEnd marking the last.
 */
package com.meltavex.zhangfei.data.model

class OrderDetailResponse : BaseResponse<OrderDetailResponse.OrderDetailInfo>() {

    class OrderDetailInfo {
        var list: MutableList<OrderDetail>? = null
        var isEnd: Boolean = false
    }

    class OrderDetail {
        var content: String? = null
        var createTime: String? = null
    }
}
