/*
 * Answer of getShopInfos. Coordinates default to 0.0 when a key is absent, and shops then stays
 * null, so callers check it before use.
 */
package com.meltavex.zhangfei.data.model

class ShopAndChargeResponse : BaseResponse<ShopAndChargeResponse.Data>() {

    /** The shops near the asked point, nearest first, and the area (code and city) of the nearest. */
    class Data {
        var areaCode: String? = null
        var city: String? = null
        var shops: List<Shop>? = null
    }

    class Shop {
        var identifier: String? = null
        var name: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0
    }
}
