/*
 * Robolectric tests of the order list, its records screen and the unpaid-order list, signed in as
 * users whose orders the backend already holds. The very tall screen qualifier lets every row lay
 * out at once. rows waits until a list has items, reading either the IRecyclerView's inner adapter
 * or the plain adapter. pull drags the SpringView with touch events to refresh or load more, and
 * pickDate sets the year, month and day wheels of a date dialog and confirms. The expected counts
 * are 10 orders on the first page, 12 after loading more, and 4 for the range 2024-03-15 to
 * 2024-06-30.
 */
package com.meltavex.zhangfei.views.activity.person

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.liaoinstan.springview.widget.SpringView
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.activity.person.order.OrderActivity
import com.meltavex.zhangfei.views.activity.person.order.OrderAdapter
import com.meltavex.zhangfei.views.activity.person.order.OrderActivity2
import com.meltavex.zhangfei.views.activity.person.order.detail.OrderDetailActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreView
import com.meltavex.zhangfei.views.widgets.loading.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Orders with date filter and paging, order records. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h4000dp")
class OrderTest : BackendTestBase() {
    private fun rows(activity: Activity, id: Int): RecyclerView {
        val list = activity.findViewById<RecyclerView>(id)
        AppTestSupport.waitUntil { items(list) > 0 }
        return list
    }

    /**
     * IRecyclerView keeps its data in iAdapter; a plain RecyclerView uses its adapter.
     */
    private fun items(list: RecyclerView) = ((list as? IRecyclerView)?.iAdapter ?: list.adapter)!!.itemCount

    /** Pulls [spring] by [dy] pixels, down (refresh) or up (load more). */
    private fun pull(spring: View, dy: Float) {
        // All four events share one time; x stays at 100 and y moves from 500 in two steps of
        // dy/2.
        val t = SystemClock.uptimeMillis()
        // For dy of -300, y runs 500, 350, 200, 200: an upward drag, which loads more; a positive
        // dy drags down and refreshes.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f + dy / 2,
                MotionEvent.ACTION_MOVE to 500f + dy, MotionEvent.ACTION_UP to 500f + dy)) {
            spring.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
        }
    }

    /**
     * Lists children before their parent; a NumberPicker counts as one view, so its inner parts
     * never match the searches below.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup && v !is NumberPicker) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } + v else listOf(v)

    /**
     * The wheels are taken in the order they appear in the dialog, year, month and day, and each
     * value is set directly.
     */
    private fun pickDate(field: View, year: Int, month: Int, day: Int) {
        field.performClick()
        val all = views(ShadowDialog.getLatestDialog().window!!.decorView)
        val wheels = all.filterIsInstance<NumberPicker>()
        wheels[0].value = year
        wheels[1].value = month
        wheels[2].value = day
        all.single { it is TextView && it.text == "确定" }.performClick()
    }

    @Test
    fun ordersPageFilterByDateAndOpenRecords() {
        AppTestSupport.signIn(backend, "13800000001")
        val activity = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = rows(activity, R.id.order_recycler)
        // The first page holds 10 orders.
        assertEquals(10, list.adapter!!.itemCount)
        val texts = AppTestSupport.visibleTexts(activity)
        assertTrue(texts.containsAll(listOf("ZF20250214012", "使用中", "未支付", "寄存", "已取消", "已完成", "总计 30元", "总计 0元", "有效期至 2025-03-14")))

        // The row of order 12 bound again to the unpaid order 11, which has no end date, shows none.
        val row = list.findViewHolderForAdapterPosition(0) as OrderAdapter.OrderHolder
        (list.adapter as OrderAdapter).onBindViewHolder(row, 1)
        // An order with no end date binds an empty due-time text, even over a row that showed one;
        // binding position 0 again puts the row back.
        assertEquals("", row.orderDueTime!!.text.toString())
        (list.adapter as OrderAdapter).onBindViewHolder(row, 0)

        // The green button of the first row opens that order's records.
        list.getChildAt(0).findViewById<View>(R.id.order_btn_green).performClick()
        // Loading dialogs are counted before following, so one more must have been shown while the
        // records screen opened.
        val loadings = ShadowDialog.getShownDialogs().count { it is LoadingDialog }
        val detail = AppTestSupport.follow(activity)!!
        assertEquals(loadings + 1, ShadowDialog.getShownDialogs().count { it is LoadingDialog })
        assertEquals("o12", detail.intent.getStringExtra("orderId"))
        val records = rows(detail, R.id.order_detail_recycler)
        assertEquals(3, items(records))
        assertTrue(AppTestSupport.visibleTexts(detail).containsAll(listOf("借出电池 ZF0001", "2025-02-20 21:30:00")))

        val spring = activity.findViewById<SpringView>(R.id.order_spring)
        // An upward drag loads the next page: 2 more orders, 12 in all, and the footer reaches
        // THE_END.
        pull(spring, -300f)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 12 }
        assertEquals(LoadMoreView.Status.THE_END, activity.mLoadMoreView!!.getStatus())

        // The range is set before the refresh pull, which loads only orders inside it.
        pickDate(activity.findViewById(R.id.order_begin_time), 2024, 3, 15)
        pickDate(activity.findViewById(R.id.order_end_time), 2024, 6, 30)
        assertEquals("2024-03-15", activity.findViewById<TextView>(R.id.order_begin_time).text.toString())
        pull(spring, 300f)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 4 }
        // Running the main looper binds the rows before their codes are read; the codes come out
        // newest first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ZF20240630006", "ZF20240525005", "ZF20240420004", "ZF20240315003"),
            views(list).mapNotNull { (it as? TextView)?.takeIf { it.id == R.id.tv_order_code }?.text?.toString() })
    }

    @Test
    fun refreshResumesPagingAndARangeOnOnePageLoadsNoMore() {
        AppTestSupport.signIn(backend, "13800000001")
        val activity = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val list = rows(activity, R.id.order_recycler)
        val spring = activity.findViewById<SpringView>(R.id.order_spring)
        pull(spring, -300f)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 12 }
        pull(spring, 300f)
        // A refresh after loading more goes back to the first 10, and loading more works again
        // afterwards.
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 10 }
        pull(spring, -300f)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 12 }

        pickDate(activity.findViewById(R.id.order_begin_time), 2024, 3, 15)
        pickDate(activity.findViewById(R.id.order_end_time), 2024, 6, 30)
        // Four orders fit on one page, so the upward pull below loads nothing more.
        pull(spring, 300f)
        AppTestSupport.waitUntil { list.adapter!!.itemCount == 4 }
        pull(spring, -300f)
        // The load type still reads 1 and the footer stays at THE_END.
        assertEquals(1, activity.getLoadType())
        assertEquals(LoadMoreView.Status.THE_END, activity.mLoadMoreView!!.getStatus())
    }

    @Test
    fun unpaidOrderOpensPayWithType5() {
        AppTestSupport.signIn(backend, "13800000001")
        val activity = Robolectric.buildActivity(OrderActivity2::class.java).setup().get()
        val list = rows(activity, R.id.order_detail_recycler)
        shadowOf(Looper.getMainLooper()).idle()
        // Only one row's green button reads as unpaid; clicking it opens the pay screen.
        views(list).single { it is TextView && it.text == "未支付" && it.id == R.id.order_btn_green }.performClick()
        val pay = AppTestSupport.nextIntent(activity)!!
        assertEquals("com.meltavex.zhangfei.views.activity.pay.PayActivity", pay.component!!.className)
        // An unpaid order is paid with type "5", its order code and its amount of "30".
        assertEquals("5", pay.getStringExtra("type"))
        assertEquals("ZF20250108011", pay.getStringExtra("orderId"))
        assertEquals("30", pay.getStringExtra("money"))
    }

    @Test
    fun recordsOfAnotherUsersOrderAreRefused() {
        // Order o12 belongs to 13800000001, so another user's request for its records is refused.
        AppTestSupport.signIn(backend, "13800000002")
        val intent = Intent().putExtra("orderId", "o12")
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        // The screen shows the order-not-found alert and its no-records text.
        AppTestSupport.waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("订单不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertTrue(AppTestSupport.visibleTexts(detail).contains(detail.getString(R.string.error_no_record)))
    }
}
