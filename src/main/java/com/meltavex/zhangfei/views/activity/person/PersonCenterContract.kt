/*
 * Contract for the personal center: the presenter loads the user and the current package into the
 * view. For a new head image it reads the picked path and key from the view, then calls
 * uploadImageSuccess once the avatar URL is saved.
 */
package com.meltavex.zhangfei.views.activity.person

import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface PersonCenterContract {

    interface View : MvpView {
        fun showUserInfo(userInfo: UserResponse.UserInfo)

        fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage)

        /** The picked picture's file, or null when none was picked. */
        fun getImagePath(): String?

        /** The upload key (file name) of the new head image. */
        fun getKey(): String

        /**
         * Reached after the avatar URL has been stored on the server.
         */
        fun uploadImageSuccess()
    }

    interface Present : MvpPresenter<View> {
        fun loadUserInfo()

        fun loadCurrPackage()

        /** Head-image token, Qiniu upload of getImagePath() under getKey(), then the avatar URL saved. */
        fun uploadImage()
    }
}
