/*
 * Declares the view and presenter contract for the coupon screen: the presenter reads the use
 * type, load type and coupon number from the view, and sends back coupon pages or a successful
 * add.
 */
package com.meltavex.zhangfei.views.activity.person.coupon

import com.meltavex.zhangfei.data.model.CouponResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface CouponContract {
    interface View: MvpView{
        fun showCoupons(coupons: MutableList<CouponResponse.Coupon>?, isEnd: Boolean)
        fun getUseType(): Int
        fun getLoadType(): Int
        fun getCouponNum(): String?
        fun addSuccess()
    }
    interface Present: MvpPresenter<View> {
        fun queryAllCoupons()
        fun queryCanUseCoupons()
        fun addCoupon()
    }
}
