/*
 * Declares the link between the cancel-rent screen and its presenter: the presenter loads the
 * current package and asks to return the rental, and the view shows the package or a result
 * dialog.
 */
package com.meltavex.zhangfei.views.activity.person.rent.cancel

import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface CancelRentContract {

    interface View : MvpView {

        fun showDialog(tip: String, msg: String, status: Int, type: Int)

        fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage)
    }

    interface Present : MvpPresenter<View> {

        fun queryCurrPackage()

        fun doRentBack()
    }
}
