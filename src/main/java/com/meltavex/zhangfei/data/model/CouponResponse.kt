package com.meltavex.zhangfei.data.model

class CouponResponse : BaseResponse<CouponResponse.CouponInfo>() {

    class CouponInfo {
        var list: MutableList<Coupon>? = null
        var isEnd: Boolean = false
    }

    class Coupon
}
