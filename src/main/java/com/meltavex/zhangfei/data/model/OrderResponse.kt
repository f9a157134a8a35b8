/*
 * Answer of getOrderList: one page of orders, with isEnd marking the last. packageType is text
 * here, while CurrOderResponse.OrderInfo reads the same name as an Int.
 */
package com.meltavex.zhangfei.data.model

class OrderResponse : BaseResponse<OrderResponse.OrderListInfo>() {

    class OrderListInfo {
        var list: MutableList<Order>? = null
        var isEnd: Boolean = false
    }

    class Order {
        var id: String? = null
        var orderNo: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var packageId: String? = null
        var packageName: String? = null
        /** 1 使用中 2 寄存 3 已完成 4 已取消 5 未支付 */
        var useState: String? = null
        var packageType: String? = null
        var monthlyType: String? = null
        var totalMoney: String? = null
    }
}
