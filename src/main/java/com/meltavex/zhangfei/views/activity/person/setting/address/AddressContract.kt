/*
 * Pairs the address screen with its presenter: the view supplies the typed address and shows
 * success, and the presenter submits it.
 */
package com.meltavex.zhangfei.views.activity.person.setting.address

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface AddressContract {
    interface View : MvpView {
        fun getAddress():String?
        fun showSuccess()
    }

    interface Present : MvpPresenter<View>{
        fun changeAddress()
    }
}
