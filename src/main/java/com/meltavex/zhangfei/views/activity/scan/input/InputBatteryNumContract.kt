/*
 * Declares the view and presenter pair for manual battery number entry; the view offers the scan
 * contract's callbacks except showFail.
 */
package com.meltavex.zhangfei.views.activity.scan.input

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

/**
 *  手动输入电池号码
 */
interface InputBatteryNumContract {
    interface View : MvpView {
        fun getBatteryId(): String?
        fun startSpeeking(msg: String)
        fun showSuccess()
        fun showPayDialog(type:String, money: String?,msg: String?)
        fun goToPayActivity(type:String,money: String )

    }

    interface Present : MvpPresenter<View> {
        fun queryBatteryInfo()
    }
}
