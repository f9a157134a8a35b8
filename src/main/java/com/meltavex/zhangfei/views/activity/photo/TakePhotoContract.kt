package com.meltavex.zhangfei.views.activity.photo

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

/**
 * Groups the photo screen's view and presenter contracts; TakePhotoPresenter implements Present.
 */
interface TakePhotoContract {

    interface View2 : MvpView {

    }

    interface Present : MvpPresenter<View2> {

        fun getQiNiuToken()

        fun uploadImage()
    }
}
