/*
 * Pairs the main screen with its presenter: the presenter fetches nearby shops, a shop's detail
 * and charge figures, and the user, then passes each reply to the matching show method.
 */
package com.meltavex.zhangfei.views.activity

import com.meltavex.zhangfei.data.model.ChargeDetailInfoResponse
import com.meltavex.zhangfei.data.model.ShopAndChargeResponse
import com.meltavex.zhangfei.data.model.ShopDetailInfoResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

/**
 * 主界面
 */
interface MainContract {
    interface View : MvpView {
        fun showShops(data: ShopAndChargeResponse.Data)
        fun showShopDetail(detail: ShopDetailInfoResponse.Detail)
        fun showChargeDetail(detail: ChargeDetailInfoResponse.Detail)
        fun showUser(info: UserResponse.UserInfo)
    }

    interface Present : MvpPresenter<View> {
        /**
         * areaCode may be null, and the coordinates travel as decimal text.
         */
        fun getShops(areaCode: String?, latitude: String, longitude: String)
        fun getShopDetail(identifier: String?)
        fun loadUserInfo()
    }
}
