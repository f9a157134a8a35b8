/*
 * Takes an order passed in through deliveryData, shows the amount due, lets the user pick WeChat,
 * Alipay or balance payment plus an optional coupon, and then pays. The pay button hands off to
 * PayPresenter, and the PayContract.View getters expose the order fields. When the server's order
 * info comes back through showOrderInfo, type "1" goes to the WeChat SDK and every other type goes
 * to the Alipay SDK. Alipay's result is checked in place, but WeChat's arrives later as a
 * WxPayEvent on EventBus, so the activity stays registered from initView until onDestroy.
 */
package com.meltavex.zhangfei.views.activity.pay

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.alipay.sdk.app.PayTask
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CreatPayResponse
import com.meltavex.zhangfei.data.model.PayResult
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import com.meltavex.zhangfei.data.model.event.WxPayEvent
import com.meltavex.zhangfei.util.keepDouble2Dot
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.LogUtil
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_pay_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import java.math.BigDecimal

/**
 * 支付页面：
 *  1、优惠券
 *  2、中间支付方式选择
 *  3、底部付款的金额，底部支付按钮
 */
class PayActivity : BackBaseActivity<PayContract.View, PayPresenter>(), PayContract.View {

    /**
     * The presenter gets the app repository plus the Android main-thread scheduler and the IO
     * scheduler.
     */
    override fun getChildPresent(): PayPresenter {
        return PayPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun initData() {
        super.initData()
        this.setTitleText("支付")
    }


    /**
     * The order fields below are filled once in initView from deliveryData and returned unchanged
     * by the getters; only the coupon fields, mPayType and mPayOrder change afterwards.
     */
    private var mPayment: String? = null
    private var mMoney: String? = null
    private var mPackageId: String? = null
    private var mOrderNo: String? = null
    private var mCouponId: String? = null             // 优惠券ID
    private var mCouponNum: String? = null            // 优惠券的金额
    private var mBatteryId: String? = null
    private var mPackageType: Int = 0  // 套餐类型
    private var mWxApi: IWXAPI? = null
    private var mMonth:String?=null
    private var mPayOrder: String? = null
    private var mPayType: String = "1"  // 1微信 2支付宝  3零钱支付
    private var mRentMoney: Double = 0.0

    private val SDK_AUTH_FLAG = 1
    private val SDK_PAY_FLAG = 2

    override fun getLayoutID(): Int = R.layout.activity_pay_layout


    override fun initView() {
        super.initView()
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        mPayment = deliveryData?.getString("type")
        mRentMoney = deliveryData?.getDouble("rent_money") ?: 0.0

        // A missing package_type gives 0, but a non-numeric one makes toInt throw.
        mPackageType = deliveryData?.getString("package_type")?.toInt() ?: 0


                        mPackageId = deliveryData?.getString("package_id") // 套餐ID
        mMoney = deliveryData?.getString("money")
        mOrderNo = deliveryData?.getString("orderId")   // 订单编号
        mBatteryId = deliveryData?.getString("battery_id") // 电池ID

        mMonth = deliveryData?.getString("month")

        // If money is absent the bottom label shows "0.0"; judgePayMoney later parses this label
        // text, not mMoney.
        val keepDouble2Dot = mMoney?.toDouble()?.keepDouble2Dot()
        pay_bottom_pay_text?.text = keepDouble2Dot?.toString() ?: "0.0"


        // 根据套餐类型、电池ID和租金决定是否隐藏优惠券入口
        if(mPackageType<3){
            // Types 0–2 hide the coupon row only when there is no battery ID, types above 7 always
            // hide it, and types 3–7 hide it when rent_money is zero or less, e.g. type 5 with
            // rent_money 0.0 hides it.
            if(mBatteryId.isNullOrBlank()){
                pay_select_coupon_layout?.visibility  =View.GONE
            }

        }else if(mPackageType>7){
            pay_select_coupon_layout?.visibility  =View.GONE

        }else{
            if(mRentMoney<=0){
                pay_select_coupon_layout?.visibility  =View.GONE

            }

        }

        // Each payment row changes mPayType only when a different method is picked, and
        // refreshSelectPay then redraws the three tick icons.
        pay_wechat_layout?.setOnClickListener {
            if (mPayType != "1") {
                mPayType = "1"
                refreshSelectPay()
            }
        }

        pay_ali_layout?.setOnClickListener {
            if (mPayType != "2") {
                mPayType = "2"
                refreshSelectPay()
            }
        }

        pay_change_layout?.setOnClickListener {
            if (mPayType != "3") {
                mPayType = "3"
                refreshSelectPay()
            }
        }

        pay_select_coupon_layout?.setOnClickListener {
            var coupon_type =""
            // Package types 0, 1 and 2 ask the coupon list for coupon type 2; every other type
            // asks for type 1.
            when(mPackageType){
                0,1,2->{
                    coupon_type = "2"
                }
                else->{
                    coupon_type = "1"
                }
            }
            receiverData?.putInt("code", 1)
            receiverData?.putInt("type", coupon_type.toInt())
            // Request code 10001 is the one onActivityResult matches to read back card_id and
            // card_num.
            ActivityNavigator.toCouponList(this,receiverData, 10001)

        }

        pay_bottom_btn?.setOnClickListener {
            // When the amount shown at the bottom is not above zero, e.g. "0" after a coupon
            // covers the whole price, the payment is forced to type 3 before the presenter is
            // asked to pay.
            if(!judgePayMoney()){
                mPayType="3"
            }

            presenter?.payMoney()
        }

        // Registered here and unregistered in onDestroy, so WxPayEvent posts reach onWxPayEvent
        // while the page is alive.
        EventBus.getDefault().register(this)

    }

    override fun getMoney(): String? {

        return mMoney

    }

    override fun getPayType(): String {
        return mPayType
    }

    override fun getOrderNum(): String? {
        return mOrderNo
    }

    override fun getCouponId(): String? {
        return mCouponId
    }

    override fun getBatteryId(): String? {
        return mBatteryId
    }

    override fun getPackageId(): String? {
        return mPackageId
    }

    override fun getMonth(): String? {
        return mMonth
    }

    override fun getPayment(): String? {
        return mPayment
    }

    override fun showOrderInfo(info: CreatPayResponse.CreatPayInfo?) {   // 服务端返回一些参数，调支付宝和微信的sdk
        // The pay order number is stored before either SDK is called, so getPayOrder can return it
        // afterwards.
        mPayOrder = info?.payorderno
        if (mPayType == "1") {
            val request = PayReq()
            request.appId = info?.appid   // 微信appid
            request.partnerId = info?.partnerid
            request.prepayId = info?.prepayid
            request.nonceStr = info?.noncestr
            // WeChat gets the fixed package value "Sign=WXPay", and every other field comes
            // straight from the server reply; the outcome returns later through onWxPayEvent.
            request.packageValue = "Sign=WXPay"
            request.timeStamp = info?.timestamp
            request.sign = info?.sign
            mWxApi?.sendReq(request)
        } else {
            // Every type other than "1" takes this branch. payV2 blocks, so it runs off the main
            // thread, and its result is handled back on the UI thread.
            doAsync {

                val alipay = PayTask(this@PayActivity)
                val result = alipay.payV2(info?.alikey, true)
                LogUtil.log("msp", result.toString())
                runOnUiThread {
                    val payResult = PayResult(result as Map<String, String>?)
                    payResult.getResult() // 结果
                    val resultStatus = payResult.resultStatus
                    // Only result status "9000" counts as success; any other status shows the
                    // failure dialog.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess()

                    } else {
                        showErrorDialog(" 支付失败")
                    }
                }

            }

        }
    }

    override fun getPayOrder(): String? {
        return mPayOrder
    }

    override fun showSuccess() {

        // Starts a 60-count timer tagged "login_type" with no callback; the page itself does not
        // change.
        val timeEvent = TimeTaskEvent()
        timeEvent.type = "login_type"
        CountTimeUtils().startNormalCountDownTime(60, timeEvent, null)

    }

    override fun paySuccess() {
        // Sets the shared refresh flag, then sets RESULT_OK before finish so the calling screen
        // sees the payment succeeded.
        Constants.mian_need_refresh = true
        showErrorDialog("支付成功")
        setResult(RESULT_OK)
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPayEvent(event: WxPayEvent) {

        // Only errorCode 0 counts as success; a null or other code is ignored and the page stays
        // open.
        if (event.errorCode != null && event.errorCode == 0) {  // 微信支付成功

            paySuccess()
        }
    }

    private fun refreshSelectPay() {
        // All three icons are reset first, so exactly one is ticked for types 1–3 and none for any
        // other value.
        pay_wechat_select?.setImageResource(R.drawable.pay_unselect)
        pay_ali_select?.setImageResource(R.drawable.pay_unselect)
        pay_change_select?.setImageResource(R.drawable.pay_unselect)
        when (mPayType) {
            "1" -> pay_wechat_select?.setImageResource(R.drawable.pay_select)
            "2" -> pay_ali_select?.setImageResource(R.drawable.pay_select)
            "3" -> pay_change_select?.setImageResource(R.drawable.pay_select)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only a successful return from the coupon list with request 10001 changes the coupon
            // and the amount due.
            10001 -> if (resultCode == RESULT_OK) {   // 选择优惠券返回来的

                mCouponId = data?.getStringExtra("card_id")
                mCouponNum = data?.getStringExtra("card_num")

                pay_select_coupon_num?.text = "-" + mCouponNum

                mCouponNum?.let {
                    val couponNum = it.toDouble()
                    val money1 = mMoney?.toDouble() ?: 0.0
                    // Subtracted as decimals, so 40.2 less 20 shows "20.2".
                    val resultMoney = BigDecimal.valueOf(money1).subtract(BigDecimal.valueOf(couponNum)).toDouble()
                    // If the coupon exceeds the price, e.g. money 30 and coupon 50 giving -20,
                    // balance payment is chosen and "0" is shown; a coupon equal to the price
                    // shows "0.0".
                    if(resultMoney<0){
                        // 零钱支付
                        mPayType = "3"
                        pay_bottom_pay_text?.text = "0"
                    }else {
                        pay_bottom_pay_text?.text = resultMoney.toString()
                    }

                     }


                pay_select_coupon_label?.text = "已选择1张优惠券"

            }

        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Parses the bottom label, so any applied coupon is reflected: "20.2" returns true, while "0"
     * or "0.0" returns false, and a missing label counts as 0.0.
     */
    private fun judgePayMoney():Boolean{

        val payMoney = pay_bottom_pay_text?.text?.toString()?.toDouble() ?: 0.0

        if(payMoney>0){
            return true
        }
        return false
    }


}
