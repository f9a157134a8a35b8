/*
 * Contract for the simple identity check: the presenter loads cities and organizations into the
 * view; the getters expose the entered name, ID number, organization and area to doAuth;
 * showAuthSuccess is the view's answer.
 */
package com.meltavex.zhangfei.views.activity.ocr.simple

import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface SimpleAuthContract {
    interface Present : MvpPresenter<View> {
        fun queryCityAndOrganization()

        fun doAuth()
    }

    interface View : MvpView {
        fun showCityAndOrganization(cityAndOrganizationInfo: CityAndOrganizationResponse.CityAndOrganizationInfo)

        /**
         * Every getter is nullable, so an unfilled field reaches the presenter as null.
         */
        fun getRealName(): String?

        fun getIdCard(): String?

        fun getOrganization(): CityAndOrganizationResponse.Organization?

        fun getAddress(): String?

        fun getAreaCode(): String?

        fun getAreaName(): String?

        fun getOrganizationDesc(): String?

        fun showAuthSuccess()
    }
}
