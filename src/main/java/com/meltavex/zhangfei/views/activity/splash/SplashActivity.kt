/*
 * Splash screen that asks for runtime permissions, starts a version check and waits on a
 * two-second timer before routing the user onward. initView builds the timer, calls the
 * presenter's checkVersion, then starts the timer. When it ends, showDialog picks guide, main or
 * login from stored flags and closes the splash. showVersion hands the version to
 * UpdateAppService, and showNext cancels the timer so it won't route. onDestroy stops the timer
 * and releases the update service.
 */
package com.meltavex.zhangfei.views.activity.splash

import android.Manifest
import android.os.CountDownTimer
import cn.jpush.android.api.JPushInterface
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.VersionResponse
import com.meltavex.zhangfei.update.UpdateAppService
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.LogUtil
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * @desc：闪屏
 *
 */
class SplashActivity : BaseActivity<SplashContract.View, SplashPresent>(), UpdateAppService.UpdateListener, SplashContract.View {


    /**
     * Stays null until showVersion runs, so every use goes through a safe call.
     */
    var updateService: UpdateAppService? = null

    override fun getChildPresent(): SplashPresent {
        val model = RepositoryProvider.provideAppRepo()
        val mainScheduler = AndroidSchedulers.mainThread()
        val ioScheduler = Schedulers.io()
        return SplashPresent(model, mainScheduler, ioScheduler)
    }


    /**
     * 显示检查版本结果
     */
    override fun showVersion(versionModel: VersionResponse.Version) {
        updateService = UpdateAppService(this, UpdateAppService.UPDATE_FLAG_FROM_SPLASH)
        updateService?.setmListener(this)
        updateService?.checkUpdateStatus(versionModel, false)
    }


    var timer: CountDownTimer? = null

    /**
     * Splash length in seconds: 2 gives a 2000 ms countdown with 1000 ms ticks, so onFinish fires
     * after about two seconds.
     */
    var count = 2 //闪屏展示2秒


    /**
     * 展示
     */
    override fun showDialog() {
        // Comparing with true treats a null result the same as false, so a missing flag counts as
        // first run.
        if (SPUtils.getBoolValue(SPUtils.HAS_FIRST_RUN) == true) {
            // 第二次以上进入
            if (!SPUtils.getValue("token").isNullOrBlank()) {
                //登录后再次打开
                ActivityNavigator.goToMain(this)
            } else {
                //退出后再次打开
                ActivityNavigator.goToLogin(this)
            }
        } else {
            //首次安装打开
            JPushInterface.setAlias(this, "", null)
            // Set before leaving, so the next launch takes the branch above.
            SPUtils.setValue(SPUtils.HAS_FIRST_RUN, true)
            ActivityNavigator.goToGuide(this)
        }
        // Runs on every branch, so the splash does not stay on the back stack.
        finish()
    }

    /**
     * 取消计时
     */
    override fun showNext() {
        // Once cancelled, the timer never calls showDialog, so routing must come from somewhere
        // else.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending onFinish from routing after the activity is gone.
        timer?.cancel()
        timer = null
        updateService?.onDispose()
    }


    override fun initView() {
        super.initView()
        requestPermission()
        // Ticks do nothing; only the end of the countdown matters.
        timer = object : CountDownTimer((count * 1000).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                showDialog()
            }
        }
        presenter?.checkVersion()
        timer?.start()


    }

    override fun getLayoutID(): Int {
        return R.layout.activity_splash_layout
    }


    /**
     *获取手机权限
     */
    private fun requestPermission() {
        // requestEach emits one result per permission. The results are only logged and never hold
        // back the timer or navigation. A rationale-able denial means the user can still be asked
        // again; the last branch covers permanent denials.
        RxPermissions(this).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_LOGS,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.SET_DEBUG_APP,
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_APN_SETTINGS,
                Manifest.permission.CAMERA).subscribe { permission ->
            if (permission.granted) {
                LogUtil.log(tag, "-------is granted------" + permission.name)
            } else if (permission.shouldShowRequestPermissionRationale) {
                LogUtil.log(tag, "-------Denied permission without ask never again------" + permission.name)
            } else {
                LogUtil.log(tag, "-------Need to go to the settings------" + permission.name)
            }
        }
    }
}
