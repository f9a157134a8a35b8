/*
 * Checks paging on the points screen. The first load fills 10 rows and the total, and scrolling to
 * the bottom loads the remaining 2 and marks the footer as being at the end. Pull-to-refresh then
 * reloads only page one, bringing the list back to 10 rows and hiding the footer.
 */
package com.meltavex.zhangfei.views.activity.person.myscore

import android.widget.TextView
import com.aspsine.irecyclerview.IRecyclerView
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** My points with refresh and paging. */
@RunWith(RobolectricTestRunner::class)
class MyScoreTest : BackendTestBase() {
    @Test
    fun listsFirstPageLoadsMoreToTheEndAndRefreshesFromPageOne() {
        AppTestSupport.signIn(backend, "13800000001")
        val a = Robolectric.buildActivity(MyScoreAcitivity::class.java).setup().get()
        val list = a.findViewById<IRecyclerView>(R.id.myscore_recycler)
        val adapter = list.iAdapter as MyScoreAdapter
        val footer = list.loadMoreFooterView as LoadMoreFooterView
        AppTestSupport.waitUntil { adapter.itemCount == 10 }
        assertEquals("120", a.findViewById<TextView>(R.id.my_score_allScore).text.toString())
        assertEquals("+20", adapter.getItem(0).point)

        // A scroll far past the last row triggers load-more.
        list.scrollBy(0, 100000)
        AppTestSupport.waitUntil { adapter.itemCount == 12 }
        assertEquals("注册赠送", adapter.getItem(11).title)
        assertEquals(LoadMoreFooterView.Status.THE_END, footer.status)

        list.setRefreshing(true)
        // The refresh replaces the 12 rows with page one instead of adding to them.
        AppTestSupport.waitUntil { adapter.itemCount == 10 && !list.isRefreshing }
        assertEquals(LoadMoreFooterView.Status.GONE, footer.status)
    }
}
