/*
 * Drives the package screens (change, confirm, renew, cancel and store) with Robolectric against
 * the test back end, and checks both what each screen shows and what the back end's user record
 * holds afterwards. Each test signs a phone in and builds a screen through its full start-up. It
 * then waits on views that asynchronous loads fill, taps them, and either follows the intent the
 * screen started or reads a dialog. Server state is read straight out of the back end by
 * reflection, so a result counts only once the back end has stored it, not merely once the screen
 * reports it.
 */
package com.meltavex.zhangfei.views.activity.person

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import backend.Backend
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.views.activity.person.change.ChangePackageActivity
import com.meltavex.zhangfei.views.activity.person.change.confirm.ConfirmPackageActivity
import com.meltavex.zhangfei.views.activity.person.rent.cancel.CancelRentActivity
import com.meltavex.zhangfei.views.activity.person.rent.remain.RemainRentActivity
import com.meltavex.zhangfei.views.activity.person.store.StoreActivity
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

/** Change package, renew, cancel the rent, store the package. */
@RunWith(RobolectricTestRunner::class)
class PackageTest : BackendTestBase() {
    /**
     * Signs the phone in before building the screen, because the screen loads that user's data as
     * it starts; setup() runs create, start and resume, so the views exist when this returns.
     */
    private fun <T : Activity> open(cls: Class<T>, phone: String, intent: Intent = Intent()): T {
        AppTestSupport.signIn(backend, phone)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Reads the back end's private users map by reflection, looks the user up by phone and returns
     * the named private field; the !! fails the test at once for a phone the map does not hold.
     */
    private fun server(phone: String, field: String): Any? {
        val user = (Backend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend) as Map<*, *>)[phone]!!
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Waits until the list holds exactly count items and the holder at position is laid out, then
     * clicks that row; a wrong count keeps it waiting instead of clicking a half-filled list.
     */
    private fun pick(a: Activity, id: Int, position: Int, count: Int) {
        val list = a.findViewById<RecyclerView>(id)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == count && list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Null when no alert has been shown; otherwise the message of the most recent alert, even if
     * that alert has since closed.
     */
    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Polls the fragment tagged rentback and joins the text of its direct children; a child that
     * is not a TextView adds the word null, so callers check only how the result starts.
     */
    private fun tip(a: Activity): String {
        var texts = ""
        AppTestSupport.waitUntil {
            val view = a.fragmentManager.findFragmentByTag("rentback")?.view
            texts = (view as ViewGroup?)?.let { v -> (0 until v.childCount).map { (v.getChildAt(it) as? TextView)?.text }.joinToString() } ?: ""
            texts.isNotEmpty()
        }
        return texts
    }

    @Test
    fun changePackagePaysTheDifferenceFromChange() {
        val change = open(ChangePackageActivity::class.java, "13800000001", Intent().putExtra("code", "330100"))
        val next = change.findViewById<TextView>(R.id.change_package_bottom_btn)
        // Product row 0 of 2, then package row 1 of 3, is enough to enable the next button.
        pick(change, R.id.product_recycler, 0, 2)
        pick(change, R.id.package_recycler, 1, 3)
        assertTrue(next.isEnabled && next.text == "下一步")
        // Picking package row 0 disables the button again until a rent length is picked, which is
        // row 2 of 3 here.
        pick(change, R.id.package_recycler, 0, 3)
        assertFalse(next.isEnabled)
        pick(change, R.id.rent_month_recycler, 2, 3)
        assertTrue(next.isEnabled)
        // Waits for the current package line, which loads asynchronously, before tapping next.
        AppTestSupport.waitUntil { text(change, R.id.curr_package_name) == "月租套餐 3个月" }
        next.performClick()
        // The confirm screen is built from the intent the change screen started, so the chosen
        // package arrives in its extras.
        val confirm = Robolectric.buildActivity(ConfirmPackageActivity::class.java, AppTestSupport.nextIntent(change)).setup().get()
        assertEquals("月租套餐 6个月", text(confirm, R.id.new_package_name))
        // For this user, moving from the 3-month package to the 6-month one costs 66.00.
        AppTestSupport.waitUntil { text(confirm, R.id.confirm_pay_money) == "66.00元" }
        confirm.findViewById<View>(R.id.confirm_pay_btn).performClick()
        AppTestSupport.waitUntil { confirm.isFinishing }
        // Paying finishes the change screen as well as the confirm screen.
        assertTrue(change.isFinishing)
        assertEquals("p1-3-6", server("13800000001", "packageId"))
        // 200 - 66 = 134: the difference comes out of the balance of 200 that the cancel test
        // below also starts from.
        assertEquals(134.0, server("13800000001", "balance"))
    }

    @Test
    fun changeIsRefusedWhileBatteryOfAnotherModelIsLentOrPackageExpired() {
        // A package of product 2, unlike the p1 packages these users hold.
        val other = ProductListResponse.Package().apply { id = "p2-3-1"; productId = 2; packageType = 3; monthlyType = 1 }
        for ((phone, message) in listOf("13800009001" to "请先归还当前型号的电池", "13800009002" to "当前套餐已到期，请先续租")) {
            val confirm = open(ConfirmPackageActivity::class.java, phone, Intent().putExtra("package", other))
            // Each user is refused with its own reason, and the pay button stays disabled.
            AppTestSupport.waitUntil { alert() == message }
            assertFalse(confirm.findViewById<View>(R.id.confirm_pay_btn).isEnabled)
        }
        // The refused change leaves the held package untouched on the back end.
        assertEquals("p1-3-1", server("13800009001", "packageId"))
    }

    @Test
    fun renewShowsTheOrderAndPaysThePickedMonths() {
        val renew = open(RemainRentActivity::class.java, "13800000001")
        // Waits for the order card to show its status before tapping.
        AppTestSupport.waitUntil { text(renew, R.id.list_order_item_status) == "状态正常" }
        renew.findViewById<View>(R.id.remain_rent_btn_next_step).performClick()
        // Tapping next with no month picked is refused with an alert.
        assertEquals("请选择续租月份", alert())
        pick(renew, R.id.remain_rent_recycler, 2, 12)
        // Row 2 of 12 stands for 3 months, as the month extra below shows, and costs 84.00.
        assertEquals("84.00", text(renew, R.id.remain_rent_pay_num))
        renew.findViewById<View>(R.id.remain_rent_btn_next_step).performClick()
        val pay = AppTestSupport.nextIntent(renew)!!
        assertEquals("com.meltavex.zhangfei.views.activity.pay.PayActivity", pay.component!!.className)
        // The pay screen gets every value as a string extra; here the package id ends in the 3
        // months picked, just as p1-3-6 follows the 6-month change.
        assertEquals(listOf("2", "84.00", "3", "p1-3-3"), listOf("type", "money", "month", "package_id").map { pay.getStringExtra(it) })

        val unpaid = open(RemainRentActivity::class.java, "13800009002")
        // A user with an unpaid order sees it flagged on the order card, and tapping that flag
        // pays the order instead.
        AppTestSupport.waitUntil { text(unpaid, R.id.list_order_item_btn_detail) == "未支付" }
        unpaid.findViewById<View>(R.id.list_order_item_btn_detail).performClick()
        val payOrder = AppTestSupport.nextIntent(unpaid)!!
        // That payment goes out with type 5 and the owed amount rather than a renewal amount.
        assertEquals(listOf("5", "276.00"), listOf("type", "money").map { payOrder.getStringExtra(it) })
    }

    @Test
    fun cancelRefundsToTheWalletUnlessBatteryLentOrOwing() {
        val cancel = open(CancelRentActivity::class.java, "13800000001")
        AppTestSupport.waitUntil { text(cancel, R.id.curr_package_name) == "月租套餐 3个月" }
        cancel.findViewById<View>(R.id.cancel_rent_btn).performClick()
        // The success text comes first and the refund sentence follows it.
        assertTrue(tip(cancel).startsWith("退租成功, 租金已退还到您的钱包"))
        // 99 deposit + 200 balance + 84 rent = 383, so both the deposit and the rent end up in the
        // wallet.
        assertEquals(99.0 + 200 + 84, server("13800000001", "balance"))
        // One user still holds a battery and the other owes money; both are refused and keep the
        // 99 deposit.
        for ((phone, title) in listOf("13800009001" to "电池未归还", "13800009002" to "已欠费")) {
            val refused = open(CancelRentActivity::class.java, phone)
            refused.findViewById<View>(R.id.cancel_rent_btn).performClick()
            assertTrue(tip(refused).startsWith(title))
            assertEquals(99.0, server(phone, "deposit"))
        }
    }

    @Test
    fun storeForSevenDays() {
        val store = open(StoreActivity::class.java, "13800000001")
        store.findViewById<View>(R.id.store_btn_apply).performClick()
        // Applying with no days picked is refused.
        assertEquals("请选择寄存天数", alert())
        store.findViewById<View>(R.id.store_select_day_layout).performClick()
        // The day picker opens in a dialog, whose decor view is then searched by view type and
        // text.
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search that tests a view before its children and returns the first match in
        // child order, or null.
        fun find(v: View, match: (View) -> Boolean): View? =
            if (match(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { find(g.getChildAt(it), match) }.firstOrNull() }
        (find(picker) { it is NumberPicker } as NumberPicker).value = 4
        // A picker value of 4, set just above, gives 7 days, as the label checked next shows.
        find(picker) { it is TextView && it.text == "确定" }!!.performClick()
        assertEquals("7天", text(store, R.id.store_select_day))
        store.findViewById<View>(R.id.store_btn_apply).performClick()
        assertTrue(tip(store).startsWith("寄存成功"))
        // The stored days reach the back end as 7.
        assertEquals(7, server("13800000001", "storedDays"))
    }
}
