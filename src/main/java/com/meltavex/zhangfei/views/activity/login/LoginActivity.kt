/*
 * Signs the user in with a phone number and SMS code, or with a WeChat or QQ account read through
 * UMShareAPI. The presenter pulls the inputs through the getters and answers through loginSuccess,
 * sendCodeSuccess or goToBindPhoneActivity. A third-party sign-in stores the account id, nickname
 * and avatar URL before calling login, so the getters and the bind screen both see them. A
 * 60-second countdown, reported through TimeTaskEvent, keeps the send-code button disabled until
 * it reaches zero.
 */
package com.meltavex.zhangfei.views.activity.login

import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.RsaCipher
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 登录：手机号加短信验证码，或微信/QQ登录（未绑定手机号时转到 BindPhoneActivity）
 */
class LoginActivity : BackBaseActivity<LoginContract.View, LoginPresenter>(), LoginContract.View {
    /**
     * These four fields are filled only by a third-party sign-in; a phone login leaves them null
     * and mLoginType at 0.
     */
    private var mOpenId: String? = null
    private var mLoginType = 0
    private var mNickName: String? = null
    private var mIconUrl: String? = null

    override fun getChildPresent(): LoginPresenter {
        return LoginPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun getLayoutID(): Int = R.layout.activity_login_layout

    override fun initData() {
        super.initData()
        setTitleText("登录")
        // Type 0 is the phone-and-code login.
        login_btn_confirm?.setOnClickListener { presenter?.login(0) }
        login_btn_send_code?.setOnClickListener { presenter?.sendCode() }
        login_btn_clear?.setOnClickListener { login_phone?.setText("") }
        login_wechat?.setOnClickListener { thirdLogin(SHARE_MEDIA.WEIXIN, 1) }
        login_qq?.setOnClickListener { thirdLogin(SHARE_MEDIA.QQ, 2) }
        // Registered so that finishAllLoginRemoves can close this screen after success.
        AppManager.addLoginRemove(this)
        EventBus.getDefault().register(this)
    }

    private fun thirdLogin(platform: SHARE_MEDIA, type: Int) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {}

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>) {
                // A missing uid, name or iconurl key leaves that field null.
                mOpenId = data["uid"]
                mNickName = data["name"]
                mIconUrl = data["iconurl"]
                mLoginType = type
                presenter?.login(type)
            }

            override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
                showError(Constants.Err.QUERY_THIRD_LOGIN_FAIL)
            }

            override fun onCancel(platform: SHARE_MEDIA, action: Int) {}
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The LOGIN_TYPE countdown is dropped together with the screen.
        CountTimeUtils.remove(Constants.CountDownType.LOGIN_TYPE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTimeDownEvent(event: TimeTaskEvent) {
        // Other countdown types are ignored; a non-zero count such as 42 shows as 42s.
        if (event.type == Constants.CountDownType.LOGIN_TYPE) {
            if (event.count.toInt() == 0) {
                login_btn_send_code?.text = getString(R.string.send_code)
                login_btn_send_code?.isClickable = true
            } else {
                login_btn_send_code?.text = "${event.count}s"
            }
        }
    }

    /**
     * Never null, so the presenter can test it directly.
     */
    override fun getPhone(): String = login_phone?.text?.toString() ?: ""

    override fun getCode(): String? = login_code?.text?.toString()

    override fun getOpenId(): String? = mOpenId

    override fun getLoginType(): Int = mLoginType

    override fun getNickName(): String? = mNickName

    override fun getIconUrl(): String? = mIconUrl

    /**
     * The phone number, encrypted with RsaCipher's current public key as Base64.
     */
    override fun getSecret(): String? = RsaCipher.encrypt(getPhone())

    override fun loginSuccess(assesToken: String, refreshToken: String?) {
        // The token, the phone and, when present, the refresh token are saved before leaving; the
        // phone also becomes the push alias.
        SPUtils.setValue(SPUtils.TOKEN, assesToken)
        SPUtils.setValue(SPUtils.PHONE, getPhone())
        refreshToken?.let { SPUtils.setValue(SPUtils.REFRESH_TOKEN, it) }
        JPushInterface.setAlias(this, getPhone(), null)
        // The main screen opens before the login screens are finished.
        ActivityNavigator.goToMain(this)
        AppManager.finishAllLoginRemoves()
    }

    override fun sendCodeSuccess() {
        // Blocked at once; onTimeDownEvent frees the button when the count reaches 0.
        login_btn_send_code?.isClickable = false
        val event = TimeTaskEvent()
        event.type = Constants.CountDownType.LOGIN_TYPE
        CountTimeUtils().startNormalCountDownTime(60, event, null)
    }

    override fun goToBindPhoneActivity() {
        val bundle = Bundle()
        // The bind screen gets the same third-party data and type, so it can finish this sign-in
        // with a phone.
        bundle.putString(Constants.DeliveryDataKey.THRID_TOKEN, mOpenId)
        bundle.putString(Constants.DeliveryDataKey.NICK_NAME, mNickName)
        bundle.putString(Constants.DeliveryDataKey.ICON_URL, mIconUrl)
        bundle.putInt(Constants.DeliveryDataKey.TYPE, mLoginType)
        ActivityNavigator.goToBindPhone(this, bundle)
    }
}
