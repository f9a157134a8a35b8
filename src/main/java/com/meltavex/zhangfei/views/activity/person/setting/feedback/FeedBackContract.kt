/*
 * Couples the feedback presenter, which runs the submit, with a view that supplies the two inputs
 * and reacts to success.
 */
package com.meltavex.zhangfei.views.activity.person.setting.feedback

import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface FeedBackContract {

    interface Present: MvpPresenter<View> {

        fun doFeedBack()

    }

    interface View: MvpView {

        fun getMsg(): String?

        fun getContact(): String?

        fun showSuccess()

    }

}
