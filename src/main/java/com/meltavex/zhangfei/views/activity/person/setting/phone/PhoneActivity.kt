/*
 * Entry screen for changing the phone number. It has no presenter. Tapping the change row marks
 * the passed bundle with type 0 and opens the change-phone screen.
 */
package com.meltavex.zhangfei.views.activity.person.setting.phone

import android.widget.RelativeLayout
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class PhoneActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {
    override fun getChildPresent(): Nothing? {
        return null
    }

    override fun initData() {
        super.initData()

        setTitleText("手机号变更")
        findViewById<RelativeLayout>(R.id.phone_change_layout)?.setOnClickListener {
            // Type 0 asks for the verify-current-number step. If receiverData is null, nothing is
            // added and null is passed on.
            receiverData?.apply { putInt("type", 0) }
            ActivityNavigator.toChangePhone(this,receiverData)
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_phone_layout
    }
}
