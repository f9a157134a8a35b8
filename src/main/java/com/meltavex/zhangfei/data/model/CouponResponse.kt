/*
 * Coupon page shared by getAllCoupons and getCanUseCoupon; isEnd marks the last page, and money
 * and endTime stay text.
 */
package com.meltavex.zhangfei.data.model

class CouponResponse : BaseResponse<CouponResponse.CouponInfo>() {

    class CouponInfo {
        var list: MutableList<Coupon>? = null
        var isEnd: Boolean = false
    }

    class Coupon {
        var id: String? = null
        var name: String? = null
        var money: String? = null
        var endTime: String? = null
    }
}
