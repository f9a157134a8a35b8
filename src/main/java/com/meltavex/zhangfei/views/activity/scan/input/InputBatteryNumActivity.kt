/*
 * Lets the user type a battery number and runs the same lookup as the scan screen through
 * InputBatteryNumPresenter. The number is stored only when the PayPsdInputView reports that input
 * is complete, and the button asks the presenter to query it. Results come back as success, a pay
 * prompt or navigation to payment, and each message is both shown and spoken.
 */
package com.meltavex.zhangfei.views.activity.scan.input

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.KeyboardUtils
import com.meltavex.zhangfei.utils.NaviLifecycleHelper
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.CustomDialogFragment
import com.meltavex.zhangfei.views.widgets.PayPsdInputView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_input_battery_num_layout.*

/**
 *手动输入电池号码
 */
class InputBatteryNumActivity : BackBaseActivity<InputBatteryNumContract.View, InputBatteryNumPresenter>(),InputBatteryNumContract.View {
    override fun getChildPresent(): InputBatteryNumPresenter = InputBatteryNumPresenter(RepositoryProvider.provideAppRepo(),
            AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initData() {
        super.initData()
        setTitleText("输入电池号码")
        AppManager.addOtherRemove(this)
        input_battery_edit?.let {
            it.setComparePassword(object :PayPsdInputView.OnPasswordCompleteListener{
                override fun onComplete(password: String) {
                    // Until this fires, mBatteryId stays null, so a button press before completion
                    // makes the presenter show its missing-id toast.
                    mBatteryId =password
                    KeyboardUtils.hideKeyboard(input_battery_edit,this@InputBatteryNumActivity)
                }
            })
        }

    }

    override fun initView() {
        super.initView()
        input_battery_btn?.setOnClickListener {
            presenter?.queryBatteryInfo()
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_input_battery_num_layout


    private var mBatteryId:String? = null


    override fun getBatteryId(): String? {
        return mBatteryId
    }

    override fun showSuccess() {
        startSpeeking("借电成功")
        // Uses the same AppManager helper that initData registered this activity with.
        AppManager.finishAllOtherRemoves()
    }

    override fun showPayDialog(type: String, money: String?, msg: String?) {
        // Confirming navigates only when money is non-null, and a null msg shows an empty message.
        CustomDialogFragment.Builder().setTitle("提示").setMessage(msg?:"").setPositiveButton("确定", { ->
            money?.let {   goToPayActivity(type, money) }
        }).setNegativeButton("取消"
        ).create().show(supportFragmentManager,"pay")
    }

    override fun goToPayActivity(type: String, money: String) {
        // With a null receiverData no extras are stored, and navigateToPay receives null.
        receiverData?.putString("type", type)
        receiverData?.putString("battery_id", mBatteryId)
        receiverData?.putString("money", money)
        ActivityNavigator.navigateToPay(this,receiverData)
    }

    override fun startSpeeking(msg: String) {
        showErrorDialog(msg)
        NaviLifecycleHelper.speak(msg)
    }

}
