/*
 * Declares the view and presenter roles for the Diposit screen: the presenter loads packages for
 * the view's area code and returns a product list.
 */
package com.meltavex.zhangfei.views.activity.diposit

import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface DipositContract {

    interface View : MvpView {
        fun showProductList(productListInfo: ProductListResponse.ProductListInfo)
        fun getAreacode(): String?
    }

    interface Present : MvpPresenter<View> {
        fun queryAllPackages()
    }
}
