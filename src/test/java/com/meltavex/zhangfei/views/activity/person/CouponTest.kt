/*
 * Robolectric test of the coupon list and the coupon picker, signed in as a user who starts with
 * no coupons. The tall screen qualifier lets every row lay out at once, so texts and view holders
 * can be found. Codes are added through the edit box and the add button, the count comes from the
 * IRecyclerView's inner adapter, and errors are read from the latest alert. Opened with "code" and
 * "type" extras, the same activity acts as a picker that finishes with the chosen coupon's id and
 * amount.
 */
package com.meltavex.zhangfei.views.activity.person

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import com.aspsine.irecyclerview.IRecyclerView
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.activity.person.coupon.CouponActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

/** Coupons, add by code, pick one for a payment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class CouponTest : BackendTestBase() {
    @Before
    fun setUp() {
        AppTestSupport.signIn(backend, "13800000001")
    }

    /**
     * Counts the inner adapter's items, so rows the IRecyclerView adds around them are left out.
     */
    private fun count(activity: Activity) = activity.findViewById<IRecyclerView>(R.id.coupon_recycler).iAdapter.itemCount

    private fun add(activity: Activity, code: String) {
        activity.findViewById<EditText>(R.id.coupon_code_edit).setText(code)
        activity.findViewById<android.view.View>(R.id.coupon_add_btn).performClick()
    }

    private fun errorShown(message: String) {
        AppTestSupport.waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message } == message }
    }

    @Test
    fun addByCodeThenPickAUsableOneForPayment() {
        val list = Robolectric.buildActivity(CouponActivity::class.java).setup().get()
        val footer = list.findViewById<IRecyclerView>(R.id.coupon_recycler).loadMoreFooterView as LoadMoreFooterView
        // Waiting for THE_END means the first load has finished, so a count of 0 really means the
        // list is empty.
        AppTestSupport.waitUntil { footer.status == LoadMoreFooterView.Status.THE_END }
        assertEquals(0, count(list))
        // The right-hand title text opens a help screen with usage instructions.
        list.findViewById<android.view.View>(R.id.right_txt).performClick()
        assertTrue(AppTestSupport.visibleTexts(AppTestSupport.follow(list)!!).contains("如何使用优惠券"))
        add(list, "ZF1001")
        AppTestSupport.waitUntil { count(list) == 1 }
        assertTrue(AppTestSupport.visibleTexts(list).containsAll(listOf("10元", "10元优惠券", "有效期至 2099-12-31")))
        // Adding the same code a second time is refused as already used.
        add(list, "ZF1001")
        errorShown("该优惠券已被使用")
        add(list, "NOPE")
        errorShown("优惠券不存在")
        // An empty code is refused with its own message.
        add(list, "")
        errorShown("请输入优惠券")
        add(list, "ZF3001")
        AppTestSupport.waitUntil { count(list) == 2 }
        add(list, "ZF5001")
        AppTestSupport.waitUntil { count(list) == 3 }

        // As the pay screen opens it for a package of types 0-2: usable coupons of use type 2.
        val pick = Intent().putExtra("code", 1).putExtra("type", 2)
        val picker = Robolectric.buildActivity(CouponActivity::class.java, pick).setup().get()
        AppTestSupport.waitUntil { count(picker) > 0 }
        // Of the three coupons added, only one is usable for use type 2.
        assertEquals(1, count(picker))
        val recycler = picker.findViewById<IRecyclerView>(R.id.coupon_recycler)
        // Position 1 is the first coupon; position 0 is the IRecyclerView's own header row.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The picker returns the coupon's id and amount as strings, here "c2" and "10".
        assertEquals("c2", shadowOf(picker).resultIntent.getStringExtra("card_id"))
        assertEquals("10", shadowOf(picker).resultIntent.getStringExtra("card_num"))
    }
}
