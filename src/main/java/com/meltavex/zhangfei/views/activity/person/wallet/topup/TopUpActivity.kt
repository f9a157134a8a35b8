/*
 * Lets the user enter an amount, pick WeChat or Alipay, and pay a top-up. The button asks
 * TopUpPresenter to create a pay order, and the presenter hands the order back through
 * showOrderInfo, which starts the chosen payment SDK. Alipay's result comes back inside that
 * method, while WeChat's result arrives later as a WxPayEvent over EventBus. Both success paths
 * end in goToWallet. payType starts at 0, so the presenter refuses to submit until a channel is
 * tapped.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.topup

import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.data.model.PayResult
import com.meltavex.zhangfei.data.model.event.WxPayEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.LogUtil
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.TipDialog
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_topup_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

class TopUpActivity : BackBaseActivity<TopUpContract.View, TopUpPresenter>(), TopUpContract.View {

    private var wxApi: IWXAPI? = null
    /**
     * Stays 0 until a payment tile is tapped, and getPayment sends it as a string, so "0" tells
     * the presenter that nothing was chosen.
     */
    private var payType = 0//支付方式 1、微信支付 2、支付宝支付
    private val wechatPayType = 1
    private val aliPayType = 2

    private var payOrder: String? = null

    /**
     * With the return type Nothing?, these overrides can only ever yield null.
     */
    override fun getPackageId(): Nothing? = null

    override fun getBatteryId(): Nothing? = null

    override fun getCouponId(): Nothing? = null

    override fun getOrderNum(): Nothing? = null

    override fun getChildPresent(): TopUpPresenter =
            TopUpPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleText("零钱充值")
        // This instance is kept for showOrderInfo, which sends the WeChat pay request through it.
        wxApi = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID")
        top_up_pay_weixin_layout?.setOnClickListener {
            // Tapping the tile that is already chosen does nothing; otherwise the chosen tile gets
            // the green border and the other goes grey.
            if (payType != wechatPayType) {
                payType = wechatPayType
                top_up_pay_weixin_layout?.setBackgroundResource(R.drawable.btn_white_green_bound)
                top_up_pay_ali_layout?.setBackgroundResource(R.drawable.btn_f4f4f4_background)
            }
        }
        top_up_pay_ali_layout?.setOnClickListener {
            if (payType != aliPayType) {
                payType = aliPayType
                top_up_pay_weixin_layout?.setBackgroundResource(R.drawable.btn_f4f4f4_background)
                top_up_pay_ali_layout?.setBackgroundResource(R.drawable.btn_white_green_bound)
            }
        }
        // The presenter checks the amount and the channel before it calls the server.
        top_up_btn?.setOnClickListener { presenter?.applyPay() }
        // Registering here lets goToWallet's finishAllOtherRemoves close this screen after
        // payment.
        AppManager.addOtherRemove(this)
        // This must happen before a WeChat payment starts, or onWxPayEvent would never receive the
        // result.
        EventBus.getDefault().register(this)
    }

    override fun showDialog() {
        TipDialog.MessageDialogBuilder()
                .setMessage("充值成功").setCancel(0)
                .create()
                .show(fragmentManager, "topup")
    }

    /**
     * Branches on payType as it is when the response arrives, and any value other than 1 takes the
     * Alipay path.
     */
    override fun showOrderInfo(info: CreatPayResponse.CreatPayInfo?) {
        if (payType == wechatPayType) {
            // Kept so that getPayOrder can supply it to the presenter's queryPayResult.
            payOrder = info?.prepayid
            /** 使用微信支付  */
            val wxPayRequest = PayReq()
            wxPayRequest.appId = info?.appid //微信AppId
            wxPayRequest.partnerId = info?.partnerid //商户号
            wxPayRequest.prepayId = info?.prepayid //微信预支付订单号码
            wxPayRequest.nonceStr = info?.noncestr
            wxPayRequest.packageValue = "Sign=WXPay"
            wxPayRequest.timeStamp = info?.timestamp
            wxPayRequest.sign = info?.sign //签名值
            wxApi?.sendReq(wxPayRequest)
        } else {
            payOrder = info?.alikey
            // payV2 blocks while the Alipay flow runs, so it runs off the main thread, and the
            // outcome is handled back on the UI thread.
            doAsync {
                val aliPay = PayTask(this@TopUpActivity)
                val result = aliPay.payV2(info?.alikey, true)
                LogUtil.log("msp", result.toString())
                runOnUiThread {
                    val payResult = PayResult(result)
                    val resultInfo = payResult.getResult()
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        goToWallet()
                    } else {
                        showErrorDialog(" 支付失败")
                    }
                }
            }
        }
    }

    /**
     * A fixed value sent as the order's payType field, separate from the channel that getPayment
     * reports.
     */
    override fun getPayType(): String = "6"

    override fun getMoney(): String? = top_up_money_edit?.text?.toString()

    /**
     * Gives "1" for WeChat, "2" for Alipay and "0" when nothing is chosen.
     */
    override fun getPayment(): String = payType.toString()

    override fun getPayOrder(): String? = payOrder

    /**
     * Closes the activities registered with addOtherRemove, this one included. It then copies
     * package_type and type into the wallet extras; type defaults to 1 only when deliveryData is
     * null.
     */
    override fun goToWallet() {
        AppManager.finishAllOtherRemoves()
        receiverData?.putString("package_type", deliveryData?.getString("package_type"))
        receiverData?.putInt("type", deliveryData?.getInt("type") ?: 1)
        ActivityNavigator.toWallet(this, receiverData)
        showErrorDialog("支付成功")
    }

    //支付结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayEvent(event: WxPayEvent) {
        // Only errorCode 0 counts as success, and any other code leaves the user on this screen.
        if (event.errorCode == 0) {
            goToWallet()
        }
    }

    override fun getLayoutID(): Int = R.layout.activity_topup_layout

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView, so EventBus keeps no reference to the destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }

}
