/*
 * Runs a QR scanner screen that, on each scan, keeps the trimmed text and asks the presenter to
 * look up that battery. The presenter's replies then drive the screen: it shows and speaks
 * messages, offers a payment prompt, or closes. The scan callback and camera start in onResume and
 * stop in onPause and onDestroy. A flag tracks the flashlight label, flipped on each tap.
 */
package com.meltavex.zhangfei.views.activity.scan

import android.text.TextUtils
import cn.bertsir.zbar.Qr.Symbol
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.NaviLifecycleHelper
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.CustomDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_qr.*

class ScanCodeActivity : BackBaseActivity<ScanCodeContract.View, ScanCodePresenter>(), ScanCodeContract.View {

    // Holds the last scanned text. Both getBatteryId and the pay extras read it, so it must be set
    // before queryBatteryInfo runs.
    private var mScanResultStr: String? = null
    private var isOpenLight: Boolean = false    //是否打开手电
    private var isContain: Boolean = true

    override fun getChildPresent(): ScanCodePresenter {
        return ScanCodePresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_qr
    }

    override fun initData() {
        super.initData()
        setTitleText("扫描二维码")
        setRightText("输入电池码")
        scanner_view?.setType(1)
        scanner_view?.startScan()
        scanner_view?.setCornerColor(resources.getColor(R.color.color_40C963))
        scanner_view?.setLineSpeed(3000)
        scanner_view?.setLineColor(resources.getColor(R.color.color_40C963))
        // This is a static setting on Symbol rather than on this view, so it limits decoding to QR
        // codes beyond this scanner instance.
        Symbol.scanType = Symbol.QRCODE
        AppManager.addOtherRemove(this)

    }

    override fun initView() {
        super.initView()
        ll_qr?.setOnClickListener {
            // The flag only chooses the icon and label for the new state. setFlash below runs on
            // every tap either way.
            if (!isOpenLight) {
                isOpenLight = true
                iv_qr_light.setImageResource(R.drawable.flash_light)
                tv_qr_type.text = "关闭手电筒"
                tv_qr_type.setTextColor(resources.getColor(R.color.color_40C963))
            } else {
                isOpenLight = false
                iv_qr_light.setImageResource(R.drawable.flash_light_close)
                tv_qr_type.text = "打开手电筒"
                tv_qr_type.setTextColor(resources.getColor(R.color.white))
            }
            camera_view?.setFlash()
        }

    }

    override fun onRightClick() {
        ActivityNavigator.navigateToBatteryInput(this)
    }

    override fun onResume() {
        super.onResume()
        // The callback is registered again on each resume. An empty result shows an error and
        // leaves the screen open; otherwise the text is stored first so the presenter can read it
        // through getBatteryId.
        camera_view?.setScanCallback {
            if (TextUtils.isEmpty(it)) {
                showErrorDialog("扫码失败!")
            } else {
                mScanResultStr = it?.trim()
                presenter?.queryBatteryInfo()
            }
        }
        camera_view?.start()
        scanner_view.onResume()

    }

    override fun onPause() {
        super.onPause()
        camera_view?.stop()
        scanner_view?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The camera is stopped here as well as in onPause.
        camera_view?.stop()
    }

    override fun getBatteryId(): String? {
        return mScanResultStr?.trim()
    }

    // Shows and speaks the confirmation, then closes the screen.
    override fun showSuccess() {
        showErrorDialog("借电成功")
        NaviLifecycleHelper.speak("借电成功")
        finish()
    }

    override fun showFail() {
        finish()
    }

    // Every error shown through this view also closes the screen right after the message.
    override fun showError(err: String?) {
        super.showError(err)
        finish()
    }

    // Confirming opens payment only when an amount was given, and cancelling closes the screen. A
    // null message is shown as empty text.
    override fun showPayDialog(type: String, money: String?, msg: String?) {
        CustomDialogFragment.Builder().setTitle("提示")
                .setMessage(msg?:"")
                .setPositiveButton("确定") {
                    if (money != null) {
                        goToPayActivity(type, money)
                    }
                }.setNegativeButton("取消") {
                    finish()
                }.create().show(supportFragmentManager, "pay")
    }

    // Adds the type, the scanned battery text and the amount to receiverData before navigating. If
    // receiverData is null, nothing is added and the navigator receives null.
    override fun goToPayActivity(type: String, money: String) {
        receiverData?.putString("type", type)
        receiverData?.putString("battery_id", mScanResultStr)
        receiverData?.putString("money", money)
        ActivityNavigator.navigateToPay(this,receiverData)
        finish()
    }

    // Shows the message in the error dialog and speaks it, but unlike showSuccess it keeps the
    // screen open.
    override fun startSpeeking(msg: String) {
        showErrorDialog(msg)
        NaviLifecycleHelper.speak(msg)
    }
}
