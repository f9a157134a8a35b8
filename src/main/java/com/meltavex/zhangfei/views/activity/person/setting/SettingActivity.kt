/*
 * Settings screen, made of a list of text rows whose click listeners are attached in initData.
 * Most rows store a "type" value in the shared receiverData bundle and then navigate. The
 * declaration rows open DeclareActivity with a title string that chooses the page. Exit clears the
 * stored token before logging out.
 */
package com.meltavex.zhangfei.views.activity.person.setting

import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class SettingActivity : BackBaseActivity<MvpView,BasePresenter<MvpView>>(){
    override fun getLayoutID(): Int = R.layout.activity_setting

    /**
     * The screen has no presenter. It only reacts to clicks.
     */
    override fun getChildPresent(): BasePresenter<MvpView>? = null

    override fun initView() {
        super.initView()
        setTitleText("设置")
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.setting_address)?.setOnClickListener {
            // Only this row checks the click throttle, so a double tap on it opens the address
            // screen only once.
            if(MyUtils.isClickAllowed())
                ActivityNavigator.openAddress(this)
        }

        findViewById<TextView>(R.id.setting_user_agreement)?.setOnClickListener {
            // receiverData is one bundle reused by every row, so each click overwrites "type"
            // before navigating. If receiverData is null, navigation still runs, but without the
            // type.
            receiverData?.putString("type","用户协议")
            ActivityNavigator.openDeclare(this,receiverData)
        }

        findViewById<TextView>(R.id.setting_diposit_declare)?.setOnClickListener {
            receiverData?.putString("type","押金说明")
            ActivityNavigator.openDeclare(this,receiverData)
        }

        findViewById<TextView>(R.id.setting_pay_declare)?.setOnClickListener {
            receiverData?.putString("type","充值说明")
            ActivityNavigator.openDeclare(this,receiverData)
        }

        findViewById<TextView>(R.id.setting_change_phone)?.setOnClickListener {
            // This stores an Int under the same "type" key that the declaration rows use for a
            // String. The bundle holds whichever value was set last.
            receiverData?.putInt("type",0)
            ActivityNavigator.openChangePhone(this,receiverData)
        }

        findViewById<TextView>(R.id.setting_aboutus)?.setOnClickListener {
            receiverData?.putString("type","关于我们")
            ActivityNavigator.openDeclare(this,receiverData)
        }

        findViewById<TextView>(R.id.setting_feedback)?.setOnClickListener {
            ActivityNavigator.openFeedback(this)
        }

        findViewById<TextView>(R.id.setting_exit)?.setOnClickListener {
            // The token is removed before navigation, so the logout flow starts with no saved
            // token.
            SPUtils.remove("token")
            ActivityNavigator.logout(this)
        }
    }
}
