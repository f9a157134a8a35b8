/*
 * Pairs the photo view with a presenter adding token fetching and image upload.
 */
package com.meltavex.zhangfei.views.activity.photo

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface TakePhotoContract {

    interface View : MvpView {

    }

    interface Present : MvpPresenter<View> {

        fun getQiNiuToken()

        fun uploadImage()
    }
}
