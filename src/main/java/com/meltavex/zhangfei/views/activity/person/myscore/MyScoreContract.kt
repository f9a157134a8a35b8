/*
 * Declares the calls between the score page and its presenter, which fetches a page of scores and
 * asks the view which kind of load is running.
 */
package com.meltavex.zhangfei.views.activity.person.myscore

import com.meltavex.zhangfei.data.model.MyScoreResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface MyScoreContract {
    interface Present : MvpPresenter<View> {
        fun getMyScore()
    }

    interface View : MvpView {

        /**
         * Returns 2 for a load-more, which makes the presenter keep its page counter.
         */
        fun getLoadType(): Int

        fun showMyScore(allScore: String?,datas: MutableList<MyScoreResponse.MyScore>?, isEnd: Boolean)

    }

}
