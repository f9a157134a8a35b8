/*
 * Shows a static coupon-usage help screen from a fixed layout, with a back-enabled title and no
 * presenter of its own.
 */
package com.meltavex.zhangfei.views.activity.person.coupon

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class CouponDeclareActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {
    /**
     * Returning null supplies no presenter for this screen.
     */
    override fun getChildPresent(): Nothing? {
        return null
    }

    override fun initView() {
        super.initView()
        setTitleText("如何使用优惠券")
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_coupon_declare_layout
    }
}
