/*
 * Answer of getRemianInfo. orderInfo and monthValueInfo start non-null, so a missing key gives an
 * empty order and an empty list rather than null.
 */
package com.meltavex.zhangfei.data.model

/** The rent that is not returned yet, and what renewing it costs per number of months. */
class CurrOderResponse : BaseResponse<CurrOderResponse.CurrOderInfo>() {

    class CurrOderInfo {
        var orderInfo: OrderInfo = OrderInfo()
        var monthValueInfo: MutableList<MonthValueInfo> = mutableListOf()
    }

    class OrderInfo {
        var id: String? = null
        var orderNo: String? = null
        var startTime: String? = null
        var endTime: String? = null
        var packageId: String? = null
        var packageName: String? = null
        var packageType: Int? = null
        var useState: String? = null
        var totalMoney: String? = null
    }

    class MonthValueInfo {
        /**
         * Number of months for this renewal choice; value is the matching cost as text.
         */
        var monthly: Int? = null
        var value: String? = null
    }
}
