/*
 * Runs a two-step phone number change in one activity, with mType choosing the step: step 0 checks
 * the stored current number and step 1 binds a new one. Button clicks call ChangePhonePresenter,
 * and the contract's getters expose the typed phone, the code, the step and the encrypted number
 * to it. The presenter answers through showNext and showSuccess. A 60-second countdown delivered
 * through EventBus and keyed by step drives the send-code button. onDestroy unregisters from
 * EventBus and clears the countdown entry.
 */
package com.meltavex.zhangfei.views.activity.person.setting.phone.change

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.RsaCipher
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.meltavex.zhangfei.application.RepositoryProvider

class ChangePhoneActivity : BackBaseActivity<ChangePhoneContract.View, ChangePhonePresenter>() ,ChangePhoneContract.View{

    // 0: verify the current phone number, 1: bind a new phone number
    private var mType = 0;

    override fun initView() {
        super.initView()

        // A null deliveryData falls back to 0, so the screen opens in verify mode unless type 1
        // arrives.
        mType = deliveryData?.getInt("type") ?: 0

        if (mType == 1){
            setTitleText("绑定新手机号")
            findViewById<EditText>(R.id.change_phone_edit)?.hint = "输入新手机号"
            findViewById<TextView>(R.id.change_phone_btn_next)?.text = "确定变更"
        }else{
            // Verify mode prefills the edit box with the number saved under "phone" in SPUtils.
            setTitleText("验证原手机号")
            findViewById<EditText>(R.id.change_phone_edit)?.setText(SPUtils.getValue("phone"))
        }

        findViewById<TextView>(R.id.change_phone_btn_next)?.setOnClickListener {

            // The same button finishes either step, and mType, read once in initView, decides
            // which presenter call runs.
            if (mType == 1){
                presenter?.changePhone()
            }else{
                presenter?.checkOldPhone()
            }

        }
        findViewById<Button>(R.id.change_phone_btn_send_code)?.setOnClickListener {
            presenter?.sendCode()
        }

        // Registers this screen with AppManager so finishAllOtherRemoves in showSuccess can close
        // it along with the other registered screens.
        AppManager.addOtherRemove(this)

        // Lets onTimeDownEvent receive countdown ticks; onDestroy holds the matching unregister.
        EventBus.getDefault().register(this)
    }


    override fun getChildPresent(): ChangePhonePresenter {
        return ChangePhonePresenter(RepositoryProvider.provideAppRepo(),
                AndroidSchedulers.mainThread(),Schedulers.io())
    }

    override fun showNext() {
        // Keeps send-code disabled while counting down; onTimeDownEvent enables it again when the
        // count reaches 0.
        findViewById<Button>(R.id.change_phone_btn_send_code)?.isEnabled = false
        val event = TimeTaskEvent()
        // Tags the countdown with the current step, so onTimeDownEvent ignores the other step's
        // ticks and onDestroy removes the right key.
        if (mType == 0){
            event.type = "check_phone_type"
        }else{
            event.type = "change_phone_type"
        }
        // Starts a countdown from 60 under this step's event type.
        CountTimeUtils().startNormalCountDownTime(60,event,null)
    }


    /**
     * Runs on the main thread because it edits views. Only events whose type matches the current
     * step change the button: a count of 0 restores the send_code text and enables it, while any
     * other count, such as 42, shows "42s".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event : TimeTaskEvent){
        if (mType == 0){
            if (event.type == "check_phone_type"){
                if (event.count.toInt() == 0){
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.text = getString(R.string.send_code)
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.isEnabled = true
                }else{
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.text ="${event.count}s"
                }
            }

        }else{
            if (event.type == "change_phone_type"){
                if (event.count.toInt() == 0){
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.text = getString(R.string.send_code)
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.isEnabled = true
                }else{
                    findViewById<Button>(R.id.change_phone_btn_send_code)?.text = "${event.count}s"
                }
            }
        }


    }


    override fun showSuccess() {

        if (mType == 0){
            // Once the old number is verified, the same bundle is marked type 1 and the
            // change-phone screen opens again in bind mode.
            receiverData?.apply { putInt("type", 1) }
            ActivityNavigator.toChangePhone(this,receiverData)
        }else{
            // After binding, the registered screens are closed and the stored token is dropped
            // before the app goes to login.
            AppManager.finishAllOtherRemoves()
            SPUtils.remove("token")
            ActivityNavigator.goToLogin(this)
        }
    }

    override fun getPhone(): String? {
        return findViewById<EditText>(R.id.change_phone_edit)?.text?.toString()
    }

    /**
     * Sets a fixed RSA public key on every call, then returns the current edit text encrypted with
     * it. That text is null when the edit view is missing.
     */
    override fun getSecret(): String? {
        RsaCipher.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjFxUl9tGsp2i2bVZUH+FVvrTm4WuaZA9ZPDSr10LLplaybJxfkB9vTtXYoBC4FaFU0KMfOQwBQWStiWNpfK9TUjarXKZxBhNecYimh1JLqJgyNLv9qI9v/GVCQaKLnY5TejfZyETEJ0XpoMetY6Oz1bOaGcMWyvNARu0mL8dJwIDAQAB")
        return RsaCipher.encrypt(getPhone())
    }

    override fun getCode(): String? {
        return findViewById<EditText>(R.id.change_phone_code)?.text?.toString()

    }

    override fun getType(): Int {
        return mType
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_change_phone
    }




    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Removes only this step's countdown key, and only if CountTimeUtils.times still holds it.
        if (mType == 0){
            if (CountTimeUtils.times.containsKey("check_phone_type")){
                CountTimeUtils.remove("check_phone_type")
            }

        }else{
            if (CountTimeUtils.times.containsKey("change_phone_type")){
                CountTimeUtils.remove("change_phone_type")
            }

        }
    }

    /**
     * Returns the number saved under "phone", or an empty string when none is stored.
     */
    override fun getOldPhone(): String {
        return SPUtils.getValue("phone") ?: ""
    }
}
