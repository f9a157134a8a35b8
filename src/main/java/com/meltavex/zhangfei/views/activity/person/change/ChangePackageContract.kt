/*
 * Pairs a view and presenter for choosing a package: the presenter runs the queries, the view
 * supplies input and displays results.
 */
package com.meltavex.zhangfei.views.activity.person.change

import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface ChangePackageContract {

    interface View : MvpView {
        /**
         * Null or blank stops the package list query with an error.
         */
        fun getAreacode(): String?

        fun showProductList(productListInfo: ProductListResponse.ProductListInfo)

        fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage)
    }

    interface Present : MvpPresenter<View> {
        fun queryCurrPackage()

        fun queryAllPackages()
    }
}
