/*
 * Static page shown after feedback, with no presenter; its bottom button is relabelled and simply
 * finishes the activity.
 */
package com.meltavex.zhangfei.views.activity.person.setting.feedback

import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class FeedBackResultActivity : BackBaseActivity<MvpView,BasePresenter<MvpView>>() {

    /**
     * No presenter is created; the generic types exist only to fit the base class.
     */
    override fun getChildPresent() = null

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.bottom_btn_sure)?.apply {
            text = "关闭"
        }
        findViewById<TextView>(R.id.bottom_btn_sure)?.apply {
            setOnClickListener {
                finish()
            }
        }
    }

    override fun getLayoutID() = R.layout.activity_feedback_result_layout

}
