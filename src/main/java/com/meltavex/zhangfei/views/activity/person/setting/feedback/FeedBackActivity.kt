/*
 * Screen for sending feedback: the user types a message and a contact, and the confirm button asks
 * FeedBackPresenter to submit. The presenter pulls both inputs back through getMsg and getContact
 * rather than receiving them as arguments. On success it calls showSuccess, which opens the main
 * screen and closes this one. The presenter gets the app repository, the main-thread scheduler for
 * results and the io scheduler for the request.
 */
package com.meltavex.zhangfei.views.activity.person.setting.feedback

import android.widget.EditText
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class FeedBackActivity: BackBaseActivity<FeedBackContract.View, FeedBackPresenter>(),FeedBackContract.View {

    /**
     * Null comes back only when the field is missing from the layout; the presenter treats null
     * and blank text alike as not filled in.
     */
    override fun getMsg():String?{
        findViewById<EditText>(R.id.feedback_msg)?.apply {
            return text?.toString()
        }
        return null
    }

    override fun getContact(): String? {
        findViewById<EditText>(R.id.feedback_contact)?.apply {
            return text?.toString()
        }
        return null
    }

    override fun initView() {
        super.initView()
        setTitleText("意见反馈")
        findViewById<TextView>(R.id.feedback_btn_sure)?.apply {
            setOnClickListener {
                // If no presenter is attached, the click does nothing.
                presenter?.doFeedBack()
            }
        }
    }

    override fun showSuccess() {
        ActivityNavigator.goToMain(this)
        // Finishing takes this screen off the back stack after the jump to main.
        finish()
    }

    override fun getChildPresent() = FeedBackPresenter(RepositoryProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(),Schedulers.io())

    override fun getLayoutID() = R.layout.activity_feedback_layout

}
