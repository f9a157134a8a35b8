/*
 * Answer of getShopDetailInfo: one shop's name, address and business hours as text.
 */
package com.meltavex.zhangfei.data.model

class ShopDetailInfoResponse : BaseResponse<ShopDetailInfoResponse.Detail>() {

    class Detail {
        var name: String? = null
        var address: String? = null
        var businessHours: String? = null
    }
}
