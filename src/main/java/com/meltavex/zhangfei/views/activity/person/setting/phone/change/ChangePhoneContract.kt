/*
 * Links the change-phone screen and its presenter: the presenter sends codes, verifies the old
 * number or changes it, and the view supplies the inputs and shows each step's result.
 */
package com.meltavex.zhangfei.views.activity.person.setting.phone.change

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface ChangePhoneContract {

    interface View : MvpView {
        fun showNext()

        fun showSuccess()

        fun getPhone() : String?

        fun getSecret() : String?

        fun getCode() : String?
        fun getType(): Int
        fun getOldPhone() : String
    }

    interface Present : MvpPresenter<View> {

        fun changePhone()

        fun sendCode()

        fun checkOldPhone()

    }
}
