/*
 * Robolectric tests of the deposit screen and the pay screen, run against the backend fixture.
 * open puts Int, Double or String extras in the intent and records each controller, so tearDown
 * destroys every screen a test built. message waits for a showing alert, returns its text and
 * resets the alert shadow so the next call sees only a newer dialog. pay signs in and opens the
 * pay screen with defaults for a type-1 package at 129.0, and any pair passed after the defaults
 * replaces the default of the same key. Providers are answered through PayTask.setAnswer or
 * WXPayEntryActivity.onResp, and results are read back through the app repository.
 */
package com.meltavex.zhangfei.views.activity.pay

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import backend.WalletApi
import com.alipay.sdk.app.PayTask
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.views.activity.diposit.DipositActivity
import com.meltavex.zhangfei.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/** Pay the deposit and pick a package; the pay screen. */
@RunWith(RobolectricTestRunner::class)
class PayTest : BackendTestBase() {
    /**
     * Every screen a test builds is kept here so tearDown can destroy it, whether or not the test
     * finished it.
     */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun setUp() {
        // Cleared so the deposit test can see that paying sets it.
        Constants.mian_need_refresh = false
    }

    @After
    fun tearDown() {
        screens.forEach { it.destroy() }
    }

    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, Any>): T {
        val intent = Intent()
        // The extra's type matters: the deposit screen gets "type" as an Int, the pay screen as a
        // String; any value that is neither Int nor Double is cast to String and throws if it is
        // not one.
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else if (v is Double) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        return Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }.get()
    }

    private fun message(): String? {
        // Waits for a dialog that is showing, not merely created.
        AppTestSupport.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Resetting after reading keeps an old dialog from answering the next message() call.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message?.toString().also { ShadowAlertDialog.reset() }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.pick(id: Int, text: String) {
        // pick clicks the row with the given text and checks it has switched to the selected
        // background.
        val list = findViewById<RecyclerView>(id)
        fun item(): TextView {
            // A fixed 2000 by 400 layout makes the RecyclerView create its rows; single fails
            // unless exactly one row has the text.
            list.measure(0, 0)
            list.layout(0, 0, 2000, 400)
            return (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text == text }
        }
        item().performClick()
        // item() runs again after the click, so the check sees the row as laid out after the
        // selection.
        assertEquals(R.drawable.btn_white_green_bound, shadowOf(item().background).createdFromResId)
    }

    private fun pay(phone: String, vararg extras: Pair<String, Any>): PayActivity {
        AppTestSupport.signIn(backend, phone)
        // Pairs given later win because putExtra replaces a key; for example "money" to "1.005"
        // replaces "129.0".
        return open(PayActivity::class.java, "type" to "1", "package_id" to "p1-1-1", "package_type" to "1", "money" to "129.0", *extras)
    }

    @Test
    fun depositPicksPackageAndPaysThenRealName() {
        AppTestSupport.signIn(backend, "13800000002")
        val screen = open(DipositActivity::class.java, "code" to "330100", "type" to 1, "city" to "杭州市")
        // The package list is full once it has three items.
        AppTestSupport.waitUntil { screen.findViewById<RecyclerView>(R.id.package_recycler).adapter!!.itemCount == 3 }
        screen.pick(R.id.product_recycler, "60V20Ah")
        screen.pick(R.id.package_recycler, "月租套餐")
        assertTrue(screen.findViewById<TextView>(R.id.deposit_bottom_btn).performClick())
        // 60V20Ah with the monthly package passes "240.1" as the money to the pay screen.
        assertEquals("240.1", shadowOf(screen).nextStartedActivityForResult.intent.getStringExtra("money"))
        screen.pick(R.id.product_recycler, "48V20Ah")
        screen.pick(R.id.package_recycler, "体验套餐")
        val button = screen.findViewById<TextView>(R.id.deposit_bottom_btn)
        assertTrue(button.isEnabled)
        // 48V20Ah with the trial package shows a 99 deposit and 30 rent, and the button is
        // enabled.
        assertEquals(listOf("下一步", "99元", "30元"), listOf(button.text.toString(), screen.text(R.id.deposit_bottom_deposit_num), screen.text(R.id.deposit_bottom_rent_num)))
        screen.pick(R.id.package_recycler, "月租套餐")
        // The monthly package disables the button until a number of months is picked.
        assertFalse(button.isEnabled)
        screen.pick(R.id.rent_month_recycler, "3个月")
        assertTrue(button.performClick())
        val toPay = shadowOf(screen).nextStartedActivityForResult
        // The pay screen is started for result with 10003; three months give money "127.0" and
        // package id "p1-3-3".
        assertEquals(10003, toPay.requestCode)
        assertEquals(PayActivity::class.java.name, toPay.intent.component!!.className)
        val extras = toPay.intent.extras!!
        assertEquals(listOf("1", "127.0", "p1-3-3", "3"), listOf("type", "money", "package_id", "month").map { extras.getString(it) })

        // An OK from the pay screen finishes the deposit screen, sets the refresh flag and opens
        // the simple real-name form with the same code and city.
        shadowOf(screen).receiveResult(toPay.intent, Activity.RESULT_OK, null)
        assertTrue(screen.isFinishing && Constants.mian_need_refresh)
        val next = AppTestSupport.nextIntent(screen)!!
        assertEquals("com.meltavex.zhangfei.views.activity.ocr.simple.SimpleAuthActivity", next.component!!.className)
        assertEquals(listOf("330100", "杭州市"), listOf(next.getStringExtra("code"), next.getStringExtra("city")))
    }

    @Test
    fun depositNeedsAServedArea() {
        AppTestSupport.signIn(backend, "13800000002")
        // With no code at all the screen reports no city; with a code the backend does not serve,
        // it reports the city is not open.
        open(DipositActivity::class.java)
        assertEquals("未获取到城市位置", message())
        open(DipositActivity::class.java, "code" to "999999")
        assertEquals("当前城市暂未开通", message())
    }

    @Test
    fun changePaysWhileTheBalanceLasts() {
        // A three-decimal amount is shown rounded to two decimals: 1.005 shows as "1.01".
        assertEquals("1.01", pay("13800000005", "money" to "1.005").text(R.id.pay_bottom_pay_text))
        val screen = pay("13800000005")
        assertEquals("129.0", screen.text(R.id.pay_bottom_pay_text))
        // Chooses paying from change before the pay button is clicked.
        screen.findViewById<View>(R.id.pay_change_layout).performClick()
        screen.findViewById<View>(R.id.pay_bottom_btn).performClick()
        assertEquals("支付成功", message())
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val user = RepositoryProvider.provideAppRepo().queryUserInfo(screen.getToken()).blockingFirst().data!!
        // After buying the package the user's status reads "4".
        assertEquals("4", user.status)

        // Now that the package is bought, a renewal: more than the change left.
        val again = pay("13800000005", "type" to "2")
        // A renewal, type "2", costs more than the change left, so paying by change is refused and
        // the screen stays open.
        again.findViewById<View>(R.id.pay_change_layout).performClick()
        again.findViewById<View>(R.id.pay_bottom_btn).performClick()
        assertEquals("零钱余额不足，请选择其他支付方式", message())
        assertFalse(again.isFinishing)
    }

    @Test
    fun alipayUnpaidFailsPaidReachesServerAndWechatAnswerPays() {
        val ali = pay("13800000002")
        ali.findViewById<View>(R.id.pay_ali_layout).performClick()
        ali.findViewById<View>(R.id.pay_bottom_btn).performClick()
        // With no answer set, Alipay reports failure; the expected text starts with a space and is
        // matched exactly.
        assertEquals(" 支付失败", message())
        assertFalse(ali.isFinishing)

        // Paid at Alipay: the provider's notice gives the deposit and package, once, and leaves the change.
        PayTask.setAnswer("9000")
        ali.findViewById<View>(R.id.pay_bottom_btn).performClick()
        assertEquals("支付成功", message())
        val repo = RepositoryProvider.provideAppRepo()
        // Before the provider's notice the order's pay result is "4005"; paid returns true for the
        // first notice and false for the repeat.
        assertEquals("4005", repo.queryPayResult(ali.getToken(), ali.getPayOrder()).blockingFirst().status)
        assertTrue(WalletApi.paid(backend, ali.getPayOrder()))
        assertFalse(WalletApi.paid(backend, ali.getPayOrder()))
        assertEquals("2000", repo.queryPayResult(ali.getToken(), ali.getPayOrder()).blockingFirst().status)
        val wallet = repo.queryWalletInfo(ali.getToken()).blockingFirst().data!!
        // After the notice the deposit is 99.00 and the change is still 10.00, with the 48V20Ah
        // package current.
        assertEquals(listOf("99.00", "10.00"), listOf(wallet.deposit, wallet.balance))
        assertEquals("48V20Ah", repo.queryCurrPackage(ali.getToken()).blockingFirst().data!!.batteryName)

        val wechat = pay("13800000003")
        wechat.findViewById<View>(R.id.pay_bottom_btn).performClick()
        // WeChat is the default method here; the answer is sent only after the screen has an order
        // to match it to.
        AppTestSupport.waitUntil { wechat.getPayOrder() != null }
        // errCode 0 is the WeChat success answer; it must finish the waiting pay screen with
        // RESULT_OK.
        open(WXPayEntryActivity::class.java).onResp(PayResp().apply { errCode = 0 })
        AppTestSupport.waitUntil { wechat.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(wechat).resultCode)
    }

    @Test
    fun couponLowersTheAmountAndOneTooLargePaysByChange() {
        val screen = pay("13800000005", "package_type" to "3", "rent_money" to 30.0, "money" to "40.2")
        // The coupon list is started for result with 10001; each coupon() call hands back an id
        // and an amount.
        screen.findViewById<View>(R.id.pay_select_coupon_layout).performClick()
        val toCoupons = shadowOf(screen).nextStartedActivityForResult
        assertEquals(10001, toCoupons.requestCode)
        fun coupon(id: String, num: String) = shadowOf(screen).receiveResult(toCoupons.intent, Activity.RESULT_OK,
                Intent().putExtra("card_id", id).putExtra("card_num", num))
        // A 20 coupon lowers 40.2 to 20.2.
        coupon("c20", "20")
        assertEquals("20.2", screen.text(R.id.pay_bottom_pay_text))
        // A 200 coupon brings the amount to 0 rather than below, and the pay type switches to "3",
        // so the payment goes through change.
        coupon("c200", "200")
        assertEquals("0", screen.text(R.id.pay_bottom_pay_text))
        assertEquals("3", screen.getPayType())
        screen.findViewById<View>(R.id.pay_bottom_btn).performClick()
        assertEquals("支付成功", message())
    }
}
