/*
 * Reuses the login layout and LoginPresenter to bind a phone number to an earlier sign-in, whose
 * nickname, icon URL, token and type arrive through deliveryData. The presenter reads the input
 * back through the getters, and getSecret gives it the phone number RSA-encrypted. Sending a code
 * disables the button and starts a 60-second countdown tagged bind_phone_type. EventBus delivers
 * that countdown's TimeTaskEvent ticks, which relabel the button. On login success the tokens and
 * phone number are saved to SPUtils, the main screen opens, and every registered login screen is
 * finished.
 */
package com.meltavex.zhangfei.views.activity.login

import android.view.View
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.RsaCipher
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class BindPhoneActivity: BackBaseActivity<LoginContract.View, LoginPresenter>(), LoginContract.View{
    private var mNickName: String? = null
    private var mIconUrl: String? = null
    /**
     * Defaults to 0 when deliveryData has no type, and is passed unchanged to presenter.login.
     */
    private var mLoginType: Int = 0
    private var mLoginToken: String? = null

    override fun getChildPresent(): LoginPresenter {
        val repository = RepositoryProvider.provideAppRepo()
        val mainThread = AndroidSchedulers.mainThread()
        val ioThread = Schedulers.io()
        return LoginPresenter(repository, mainThread, ioThread)
    }

    override fun getLayoutID(): Int {
        return  R.layout.activity_login_layout
    }

    override fun initData() {
        super.initData()
        // Hides the parts of the shared login layout that this screen does not use.
        login_label?.visibility = View.GONE
        login_bottom?.visibility = View.GONE
        setTitleText("请绑定手机号")
        login_btn_confirm?.setOnClickListener {
            presenter?.login(mLoginType)
        }
        login_btn_send_code?.setOnClickListener {
            presenter?.sendCode()
        }
        login_btn_clear?.setOnClickListener {
            login_phone?.setText("")
        }
        // Registers this screen so loginSuccess can close it along with the other login screens.
        AppManager.addLoginRemove(this)
        // Registration here must be matched by the unregister in onDestroy, or EventBus keeps a
        // reference to the finished activity.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        val data = deliveryData
        mNickName = data?.getString("nickName")
        mIconUrl = data?.getString("icon_url")
        mLoginToken = data?.getString("third_token")
        mLoginType = data?.getInt("type") ?: 0
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Stops this screen's countdown if it is still running, so ticks do not outlive the
        // activity.
        if (CountTimeUtils.times.containsKey("bind_phone_type")){
            CountTimeUtils.remove("bind_phone_type")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event: TimeTaskEvent){
        // Countdown events for other screens share this bus and are skipped by the type check.
        if (event.type == "bind_phone_type"){
            if (event.count.toInt() == 0){
                //计时完成
                login_btn_send_code?.text = getString(R.string.send_code)
                login_btn_send_code?.isClickable = true
            } else {
                // Shows the seconds left, for example "42s", while the button stays unclickable.
                login_btn_send_code?.text = "${event.count}s"
            }
        }
    }

    override fun getPhone(): String {
        // Returns an empty string instead of null when the field is missing, so getSecret always
        // encrypts a string.
        return login_phone?.text?.toString() ?: ""
    }

    override fun getCode(): String? {
        return login_code?.text?.toString()
    }

    override fun getOpenId(): String? {
        return mLoginToken
    }

    override fun getLoginType(): Int {
        return mLoginType
    }

    override fun getNickName(): String? {
        return mNickName
    }

    override fun getIconUrl(): String? {
        return mIconUrl
    }

    override fun getSecret(): String? {
        // The public key is set on each call, just before the phone number is encrypted.
        RsaCipher.setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCjFxUl9tGsp2i2bVZUH+FVvrTm4WuaZA9ZPDSr10LLplaybJxfkB9vTtXYoBC4FaFU0KMfOQwBQWStiWNpfK9TUjarXKZxBhNecYimh1JLqJgyNLv9qI9v/GVCQaKLnY5TejfZyETEJ0XpoMetY6Oz1bOaGcMWyvNARu0mL8dJwIDAQAB")
        return RsaCipher.encrypt(getPhone())
    }

    override fun loginSuccess(assesToken: String, refreshToken: String?) {
        CountTimeUtils.remove("login_type")
        SPUtils.setValue("token", assesToken)
        SPUtils.setValue("phone", getPhone())
        // A refresh token is stored only when the server returned one.
        refreshToken?.let {
            SPUtils.setValue("refresh_token", refreshToken)
        }

        ActivityNavigator.goToMain(this)
        // Runs after the main screen is launched and closes this screen with the other registered
        // login screens.
        AppManager.finishAllLoginRemoves()
    }

    override fun sendCodeSuccess() {
        // Re-enabled only by the zero-count event in onTimeDownEvent.
        login_btn_send_code?.isClickable = false
        val event = TimeTaskEvent()
        event.type = "bind_phone_type"
        // The event's type ties each tick back to onTimeDownEvent, and it must match the key
        // removed in onDestroy.
        CountTimeUtils().startNormalCountDownTime(60, event, null)
    }

    override fun goToBindPhoneActivity() {
    }
}
