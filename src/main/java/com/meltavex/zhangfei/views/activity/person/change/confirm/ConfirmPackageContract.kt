/*
 * Contract for confirming a package change: the view offers the new package's id and month and the
 * confirmed amount. It receives the server's confirmation, a refusal that blocks paying, or the
 * finished change.
 */
package com.meltavex.zhangfei.views.activity.person.change.confirm

import com.meltavex.zhangfei.data.model.ConfirmPackageResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface ConfirmPackageContract {

    interface View : MvpView {
        fun getPackageId(): String?

        fun getMonth(): String?

        /** 服务器确认的补交金额 */
        fun getPayMoney(): String?

        fun showConfirmInfo(confirmInfo: ConfirmPackageResponse.ConfirmInfo)

        /** 零钱支付的结果：变更已完成 */
        fun showChangeSuccess()

        /** 服务器不允许变更（4010、4011、4016、4027） */
        fun showSpecialError()
    }

    interface Present : MvpPresenter<View> {
        fun confirmPackage()

        fun applyPayChange()
    }
}
