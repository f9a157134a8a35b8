/*
 * Declares the view and presenter pair for a battery scan: queryBatteryInfo reads the id through
 * getBatteryId and answers through the other view callbacks.
 */
package com.meltavex.zhangfei.views.activity.scan

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface ScanCodeContract {
    interface View : MvpView {
        fun startSpeeking(msg: String)
        fun getBatteryId(): String?
        fun showSuccess()
        fun showPayDialog(type:String, money: String?,msg: String?)
        fun goToPayActivity(type:String,money: String )
        fun showFail()
    }

    interface Present : MvpPresenter<View> {
        fun queryBatteryInfo()
    }
}
