/*
 * Contract between the store screen and its presenter. The presenter loads the package and submits
 * the application, and the view displays results and supplies the chosen days.
 */
package com.meltavex.zhangfei.views.activity.person.store

import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface StoreContract {

    interface View : MvpView {

        fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage)

        /**
         * 选择的寄存天数
         */
        fun getDays(): String?

        fun showDialog(tip: String, msg: String, status: Int)
    }

    interface Present : MvpPresenter<View> {
        fun queryCurrPackage()

        fun applyStore()
    }
}
