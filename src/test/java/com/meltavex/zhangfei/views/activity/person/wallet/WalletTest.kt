/*
 * Covers the wallet screen and everything reached from it: balance, deposit and days left, paged
 * records, top-up by Alipay and by WeChat, and withdrawal to a bound bank card. wallet() signs in
 * and waits for the loading dialog to close, and next() follows the started intent to a running
 * activity of the expected class. Payments are checked on the back end with WalletApi.paid, which
 * answers true only the first time for an order. Balances are checked by opening a fresh wallet
 * screen.
 */
package com.meltavex.zhangfei.views.activity.person.wallet

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.WalletApi
import com.alipay.sdk.app.PayTask
import com.aspsine.irecyclerview.IRecyclerView
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.event.WxPayEvent
import com.meltavex.zhangfei.views.activity.person.PersonCenterActivity
import com.meltavex.zhangfei.views.activity.person.wallet.detail.WalletDetailActivity
import com.meltavex.zhangfei.views.activity.person.wallet.topup.TopUpActivity
import com.meltavex.zhangfei.views.activity.person.wallet.withdraw.WithDrawActivity
import com.meltavex.zhangfei.views.activity.person.wallet.withdraw.bank.BindBankActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Wallet and records, top up, withdraw to a bank card. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : BackendTestBase() {
    private fun wallet(phone: String): MyWalletActivity {
        AppTestSupport.signIn(backend, phone)
        val wallet = Robolectric.buildActivity(MyWalletActivity::class.java).setup().get()
        // Passes only once a dialog has been shown and then hidden; before any dialog the value is
        // null, which is not equal to false.
        AppTestSupport.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == false }
        return wallet
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun message(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /** Taps a view guarded by MyUtils.isClickAllowed (one tap a second). */
    private fun tap(v: View) {
        Thread.sleep(1000)
        v.performClick()
    }

    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        var next: Activity? = null
        // follow() can return null until the screen has started something, so it is polled.
        AppTestSupport.waitUntil { next = AppTestSupport.follow(from); next != null }
        // The exact class is compared, so a subclass would fail this check.
        assertEquals(cls, next!!.javaClass)
        @Suppress("UNCHECKED_CAST")
        return next as T
    }

    @Test
    fun walletShowsServerMoneyAndPagedRecordsNewestFirst() {
        val wallet = wallet("13800000001")
        assertEquals("200.00", text(wallet, R.id.wallet_left_money))
        assertEquals("99.00", text(wallet, R.id.wallet_deposit_num))
        // The days left of the user's 3-month package, started as the server started.
        val left = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(3))
        assertEquals("${left}天", text(wallet, R.id.wallet_second_left_time))

        wallet.findViewById<View>(R.id.right_txt).performClick()
        val detail = next(wallet, WalletDetailActivity::class.java)
        val list = detail.findViewById<IRecyclerView>(R.id.wallet_detail_recycler)
        val items = { list.iAdapter.itemCount }
        // Page one holds 10 records.
        AppTestSupport.waitUntil { items() == 10 }
        // The holder at position 1 is checked as the newest record, since newest-first is the
        // order under test.
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("2024-03-24 10:11:00", first.findViewById<TextView>(R.id.wallet_detail_time).text)
        assertEquals("+50.00", first.findViewById<TextView>(R.id.wallet_detail_money).text)
        // Scrolling past the end loads the second page, which adds 2 records.
        list.scrollBy(0, 10000)
        AppTestSupport.waitUntil { items() == 12 }
        assertEquals(LoadMoreFooterView.Status.THE_END, (list.loadMoreFooterView as LoadMoreFooterView).status)
        // A refresh starts again at page 1.
        list.setRefreshing(true)
        AppTestSupport.waitUntil { !list.isRefreshing }
        // The refresh replaces the 12 rows with page one again.
        assertEquals(10, items())

        val empty = wallet("13800000009")
        tap(empty.findViewById(R.id.wallet_btn_withdraw))
        // A zero balance is refused with an alert.
        assertEquals("零钱大于0元，才能提现", message())
        // A null next started activity means the tap opened nothing.
        assertEquals(null, shadowOf(empty).nextStartedActivity)

        // No records: the empty view; a load-more at the end sends nothing; a failed retry shows the
        // network error with its title.
        empty.findViewById<View>(R.id.right_txt).performClick()
        val none = next(empty, WalletDetailActivity::class.java)
        // With no records, the screen shows its empty text.
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(none).contains("暂无记录") }
        // Counted before calling the listener; an unchanged count afterwards means no loading
        // dialog came up.
        val dialogs = ShadowDialog.getShownDialogs().size
        (IRecyclerView::class.java.getDeclaredField("onLoadMoreListener").apply { isAccessible = true }
            .get(none.findViewById(R.id.wallet_detail_recycler)) as OnLoadMoreListener).onLoadMore()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        // Stopping the back end makes the retry below fail.
        backend.stop()
        // The screen's ErrorView; the list's footer has a view of the same id.
        (none.findViewById<View>(R.id.wallet_detail_recycler).parent as ViewGroup).getChildAt(1).performClick()
        // The failed retry is shown as text on the screen itself.
        AppTestSupport.waitUntil { AppTestSupport.visibleTexts(none).contains("网络异常") }
    }

    @Test
    fun teamUserFromPersonCentreSeesTeamDaysAndNoDepositRow() {
        // Runs the same steps for a team user and an ordinary user; only the expectations differ.
        for ((phone, team) in listOf("13800000070" to true, "13800000001" to false)) {
            AppTestSupport.signIn(backend, phone)
            val person = Robolectric.buildActivity(PersonCenterActivity::class.java).setup().get()
            // Waits for the name and battery before tapping, so the wallet opens with the profile
            // loaded.
            AppTestSupport.waitUntil { text(person, R.id.person_name).isNotEmpty() && text(person, R.id.person_center_battery).endsWith("48V20Ah") }
            tap(person.findViewById(R.id.person_my_wallet))
            val wallet = next(person, MyWalletActivity::class.java)
            // The team user counts 1 month, and the ordinary user counts the 3-month package.
            val months = if (team) 1L else 3L
            val left = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(months))
            AppTestSupport.waitUntil { text(wallet, R.id.wallet_second_left_time) == "${left}天" }
            // The label reads as team remaining only for the team user.
            assertEquals(team, text(wallet, R.id.wallet_second_money_label) == "团签剩余")
            // The deposit row is hidden for the team user and shown for the other.
            assertEquals(if (team) View.GONE else View.VISIBLE, wallet.findViewById<View>(R.id.wallet_deposit_layout).visibility)
        }
    }

    @Test
    fun topUpByAlipayFailsWhileUnpaidAndAddsToBalanceWhenPaid() {
        val wallet = wallet("13800000001")
        tap(wallet.findViewById(R.id.wallet_top_up_money))
        val topUp = next(wallet, TopUpActivity::class.java)
        val pay = topUp.findViewById<View>(R.id.top_up_btn)
        pay.performClick()
        // The amount is checked before the payment method.
        assertEquals("请输入金额", message())
        topUp.findViewById<EditText>(R.id.top_up_money_edit).setText("50")
        pay.performClick()
        assertEquals("请选择充值方式", message())

        topUp.findViewById<View>(R.id.top_up_pay_ali_layout).performClick()
        pay.performClick()
        // With no answer set, PayTask returns a failure, and the alert text begins with a space.
        AppTestSupport.waitUntil { message() == " 支付失败" }
        // The order from the failed try, kept so it can be compared with the next one.
        val unpaid = topUp.getPayOrder()!!

        // Sets the answer PayTask gives from here on.
        PayTask.setAnswer("9000")
        pay.performClick()
        AppTestSupport.waitUntil { message() == "支付成功" }
        // Success closes the top-up screen and also the wallet that opened it.
        assertTrue(wallet.isFinishing && topUp.isFinishing)
        assertTrue(WalletApi.paid(backend, topUp.getPayOrder()))
        // A second check of the same order returns false, so each order is counted as paid only
        // once.
        assertFalse(WalletApi.paid(backend, topUp.getPayOrder()))
        // Each attempt creates a new order instead of reusing the failed one.
        assertTrue(unpaid != topUp.getPayOrder())
        val reopened = next(topUp, MyWalletActivity::class.java)
        // 200 + 50 = 250.00 once the reopened wallet has loaded.
        AppTestSupport.waitUntil { text(reopened, R.id.wallet_left_money) == "250.00" }
    }

    @Test
    fun weChatTopUpWaitsForPaidEventAndServerChecksAmount() {
        val wallet = wallet("13800000002")
        tap(wallet.findViewById(R.id.wallet_top_up_money))
        val topUp = next(wallet, TopUpActivity::class.java)
        topUp.findViewById<View>(R.id.top_up_pay_weixin_layout).performClick()
        // WeChat is picked first here, and 0 is refused as an amount.
        topUp.findViewById<EditText>(R.id.top_up_money_edit).setText("0")
        topUp.findViewById<View>(R.id.top_up_btn).performClick()
        AppTestSupport.waitUntil { message() == "请输入正确的金额" }

        topUp.findViewById<EditText>(R.id.top_up_money_edit).setText("20.5")
        topUp.findViewById<View>(R.id.top_up_btn).performClick()
        // The order exists once the server has answered.
        AppTestSupport.waitUntil { topUp.getPayOrder() != null }
        // A result of -2 leaves the screen open and only 0 closes it; the checks right after each
        // post show that the event is handled during the post itself.
        EventBus.getDefault().post(WxPayEvent(-2))
        assertFalse(topUp.isFinishing)
        EventBus.getDefault().post(WxPayEvent(0))
        assertTrue(topUp.isFinishing)
        // The back end counts the order as paid.
        assertTrue(WalletApi.paid(backend, topUp.getPayOrder()))
        val reopened = next(topUp, MyWalletActivity::class.java)
        // 10 + 20.5 = 30.50, which is the user's balance plus the top-up.
        AppTestSupport.waitUntil { text(reopened, R.id.wallet_left_money) == "30.50" }
    }

    @Test
    fun withdrawBindsCardWithdrawsAndDeletesIt() {
        val wallet = wallet("13800000003")
        tap(wallet.findViewById(R.id.wallet_btn_withdraw))
        val intent = AppTestSupport.nextIntent(wallet)!!
        assertEquals(WithDrawActivity::class.java.name, intent.component!!.className)
        // The controller is kept so the screen's lifecycle can be stepped later.
        val controller = Robolectric.buildActivity(WithDrawActivity::class.java, intent).setup()
        val withdraw = controller.get()
        val bindEntry = withdraw.findViewById<View>(R.id.withdraw_bind_text)
        val card = withdraw.findViewById<View>(R.id.withdraw_card_layout)
        // With no card bound, only the bind entry shows.
        AppTestSupport.waitUntil { bindEntry.visibility == View.VISIBLE }
        assertEquals(View.GONE, card.visibility)

        bindEntry.performClick()
        val bind = next(withdraw, BindBankActivity::class.java)
        bind.findViewById<EditText>(R.id.bind_bank_name_edit).setText("王五")
        bind.findViewById<View>(R.id.bind_bank_btn).performClick()
        // The name alone fails at the ID number check.
        assertEquals("请输入正确的身份证号", message())
        bind.findViewById<EditText>(R.id.bind_bank_id_edit).setText("110101199001011234")
        bind.findViewById<EditText>(R.id.bind_bank_card_edit).setText("6222020200001234")
        bind.findViewById<EditText>(R.id.bind_bank_phone_edit).setText("13800000003")
        bind.findViewById<View>(R.id.bind_bank_btn).performClick()
        AppTestSupport.waitUntil { bind.isFinishing }

        // Stepping through pause, stop, restart and resume lets the screen reload and show the
        // card just bound.
        controller.pause().stop().restart().resume()
        AppTestSupport.waitUntil { card.visibility == View.VISIBLE }
        assertEquals(View.GONE, bindEntry.visibility)
        // The card is shown as the holder's name followed by the card number's last four digits.
        assertEquals("王五 尾号1234", text(withdraw, R.id.withdraw_card_text))

        val money = withdraw.findViewById<EditText>(R.id.withdraw_money_edit)
        money.setText("20")
        withdraw.findViewById<View>(R.id.withdraw_btn).performClick()
        // 20 is within the 80.00 balance, so the withdraw dialog opens.
        AppTestSupport.waitUntil { withdraw.fragmentManager.findFragmentByTag("withdraw") != null }
        money.setText("81")
        withdraw.findViewById<View>(R.id.withdraw_btn).performClick()
        // 81 is over the 80.00 balance and is refused.
        AppTestSupport.waitUntil { message() == "提现金额不能大于零钱余额" }
        // A fresh wallet for the same user shows the balance unchanged, since the 20 only opened
        // the dialog.
        assertEquals("80.00", text(wallet("13800000003"), R.id.wallet_left_money))

        withdraw.findViewById<View>(R.id.withdraw_delete_text).performClick()
        // Deleting the card brings the bind entry back.
        AppTestSupport.waitUntil { bindEntry.visibility == View.VISIBLE }
        assertEquals(View.GONE, card.visibility)
        withdraw.findViewById<View>(R.id.withdraw_btn).performClick()
        // With no card bound, withdrawing shows a toast, not an alert.
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast())
    }
}
