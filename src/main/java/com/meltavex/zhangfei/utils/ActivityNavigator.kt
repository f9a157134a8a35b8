/*
 * Starts each app screen by class name through one private pair of helpers: intent builds an
 * explicit Intent with any Bundle copied in as extras, and start launches it, adding a new-task
 * flag when the caller is not an activity. Screens read what they were sent through extras. The
 * screens that answer back, pay and coupon picking, go through startActivityForResult and so need
 * an Activity rather than any Context.
 */
package com.meltavex.zhangfei.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * 界面跳转：每个目标界面一个方法，Bundle 作为 Intent 的 extras 传过去，目标界面用 [extras] 取回。
 */
object ActivityNavigator {

    /** 支付界面的 requestCode，调用方在 onActivityResult 里判断 RESULT_OK */
    const val REQUEST_PAY = 10003

    /**
     * The extras the activity was started with, or null when there are none.
     */
    fun extras(activity: Activity?): Bundle? = activity?.intent?.extras

    /**
     * 主界面；已在栈中时回到它并关闭其上的界面
     */
    fun goToMain(context: Context, bundle: Bundle? = null) {
        // With CLEAR_TOP alone and a standard launch mode, the existing MainActivity is itself
        // finished and recreated, so it receives the new bundle.
        start(context, intent(context, ".views.activity.MainActivity", bundle).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    fun goToLogin(context: Context, bundle: Bundle? = null) {
        // Adds no flags, so the screens below login stay in the back stack, unlike logout, which
        // calls AppManager.finishAllActivity first.
        start(context, intent(context, ".views.activity.login.LoginActivity", bundle))
    }

    /**
     * 第三方账号绑定手机号；bundle 带 "third_token"、"nickName"、"icon_url"、"type"
     */
    fun goToBindPhone(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.login.BindPhoneActivity", bundle))
    }

    fun goToGuide(context: Context) {
        start(context, intent(context, ".views.activity.GuideActivity", null))
    }

    /**
     * 退出登录：关闭所有界面，打开登录界面
     */
    fun logout(context: Context) {
        AppManager.finishAllActivity()
        start(context, intent(context, ".views.activity.login.LoginActivity", null))
    }

    /**
     * 支付，结果以 [REQUEST_PAY] 返回
     */
    fun navigateToPay(activity: Activity, bundle: Bundle?) {
        // The result comes back to this activity's onActivityResult with requestCode REQUEST_PAY.
        activity.startActivityForResult(intent(activity, ".views.activity.pay.PayActivity", bundle), REQUEST_PAY)
    }

    /**
     * 优惠券列表；bundle 里 "code" 为 1 时是选券，选中的券以 requestCode 返回
     */
    fun toCouponList(activity: Activity, bundle: Bundle?, requestCode: Int) {
        // The caller chooses requestCode, and it must differ from REQUEST_PAY and from any other
        // code that activity uses, or onActivityResult can't tell the answers apart.
        activity.startActivityForResult(intent(activity, ".views.activity.person.coupon.CouponActivity", bundle), requestCode)
    }

    fun toCouponDeclare(context: Context) {
        start(context, intent(context, ".views.activity.person.coupon.CouponDeclareActivity", null))
    }

    fun navigateToOrderDetail(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.order.detail.OrderDetailActivity", bundle))
    }

    fun toOrderList(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.order.OrderActivity", bundle))
    }

    fun toWallet(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.wallet.MyWalletActivity", bundle))
    }

    fun toWalletDetail(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.wallet.detail.WalletDetailActivity", bundle))
    }

    fun toRecharge(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.wallet.topup.TopUpActivity", bundle))
    }

    fun toWithdraw(context: Context) {
        start(context, intent(context, ".views.activity.person.wallet.withdraw.WithDrawActivity", null))
    }

    fun toBindBank(context: Context) {
        start(context, intent(context, ".views.activity.person.wallet.withdraw.bank.BindBankActivity", null))
    }

    /**
     * 商城：网页界面，地址在 bundle 的 "web_url"
     */
    fun toShop(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.WebActivity", bundle))
    }

    fun toChangePackage(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.change.ChangePackageActivity", bundle))
    }

    /**
     * 套餐变更的确认界面
     */
    fun startChangePackageNext(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.change.confirm.ConfirmPackageActivity", bundle))
    }

    fun toStore(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.store.StoreActivity", bundle))
    }

    /**
     * 申请退租
     */
    fun toRetreat(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.rent.cancel.CancelRentActivity", bundle))
    }

    /**
     * 申请续租
     */
    fun toContinueRent(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.rent.remain.RemainRentActivity", bundle))
    }

    fun toScore(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.myscore.MyScoreAcitivity", bundle))
    }

    fun toQrCode(context: Context) {
        start(context, intent(context, ".views.activity.person.qr.QRCodeActivity", null))
    }

    fun toSettings(context: Context) {
        start(context, intent(context, ".views.activity.person.setting.SettingActivity", null))
    }

    fun openAddress(context: Context) {
        start(context, intent(context, ".views.activity.person.setting.address.AddressActivity", null))
    }

    /**
     * 说明/协议页，页面由 bundle 的 "type" 决定
     */
    fun openDeclare(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.setting.DeclareActivity", bundle))
    }

    fun openFeedback(context: Context) {
        start(context, intent(context, ".views.activity.person.setting.feedback.FeedBackActivity", null))
    }

    /**
     * 手机号变更入口（显示当前手机号）
     */
    fun openChangePhone(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.setting.phone.PhoneActivity", bundle))
    }

    /**
     * 更换手机号：bundle 的 "type" 0 验证原手机号，1 绑定新手机号
     */
    fun toChangePhone(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.setting.phone.change.ChangePhoneActivity", bundle))
    }

    fun navigateToBatteryInput(context: Context) {
        start(context, intent(context, ".views.activity.scan.input.InputBatteryNumActivity", null))
    }

    /**
     * 交押金之后的下一步：实名认证（简易），bundle 带 "code" 与 "city"
     */
    fun navigateToNext(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.ocr.simple.SimpleAuthActivity", bundle))
    }

    /**
     * 骑行导航：bundle 里 "start_point"、"end_point"（LatLonPoint）和 "speed"（km/h）
     */
    fun toNavigation(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.navi.StartNavigationActivity", bundle))
    }

    fun toScan(context: Context) {
        start(context, intent(context, ".views.activity.scan.ScanCodeActivity", null))
    }

    /**
     * 交押金：bundle 里 "code" 区域编码、"city"、"type"（1 交完去实名，4 只交押金）
     */
    fun toDeposit(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.diposit.DipositActivity", bundle))
    }

    /**
     * Opens the same screen as navigateToNext.
     */
    fun toSimpleAuth(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.ocr.simple.SimpleAuthActivity", bundle))
    }

    fun toPersonCenter(context: Context, bundle: Bundle?) {
        start(context, intent(context, ".views.activity.person.PersonCenterActivity", bundle))
    }

    /**
     * [cls] is the screen's class name below the app's package, so this object needs none of the
     * screens to compile.
     */
    private fun intent(context: Context, cls: String, bundle: Bundle?): Intent {
        // setClassName takes the package from context and the full class name from the string; a
        // misspelt or moved class still compiles and fails only when started, with
        // ActivityNotFoundException.
        val intent = Intent().setClassName(context, "com.meltavex.zhangfei" + cls)
        if (bundle != null) {
            // A null bundle adds nothing, so the started screen has no extras and extras() returns
            // null there.
            intent.putExtras(bundle)
        }
        return intent
    }

    private fun start(context: Context, intent: Intent) {
        // Outside an activity a new task is needed.
        if (context !is Activity) {
            // Without this flag, startActivity from an Application or Service context throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
