/*
 * Shows the user's order list with optional start and end date filters, loaded by a first load,
 * pull-to-refresh and load more. Before each presenter searchOrderByDate call the activity sets
 * mLoadType, which it exposes through getLoadType along with getStartTime and getEndTime. The
 * loading callbacks switch on that same field. So the type set just before a request decides which
 * indicator appears and whether results replace or append.
 */
package com.meltavex.zhangfei.views.activity.person.order

import android.support.v7.widget.LinearLayoutManager
import cn.qqtheme.framework.util.ConvertUtils
import cn.qqtheme.framework.picker.DatePicker
import com.liaoinstan.springview.container.DefaultHeader
import com.liaoinstan.springview.widget.SpringView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreView
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_order_layout.*
import java.util.Calendar

class OrderActivity : BackBaseActivity<OrderContract.View, OrderPresenter>(), OrderContract.View {

    /**
     * Formatted start date as returned by the presenter for the picked values; it stays null until
     * a date is picked.
     */
    private var mStartTime: String? = null

    private var mEndTime: String? = null

    // 0: first load, 1: pull to refresh, 2: load more
    private var mLoadType = 0

    var mLoadMoreView: LoadMoreView? = null

    private var madapter: OrderAdapter? = null

    override fun getStartTime(): String? {
        return mStartTime
    }

    override fun getEndTime(): String? {
        return mEndTime
    }

    override fun getLoadType(): Int {
        return mLoadType
    }

    override fun initData() {
        super.initData()
        setTitleText("我的订单")
    }

    override fun initView() {

        super.initView()

        order_begin_time?.setOnClickListener {
            onYearMonthDayPicker(true)
        }
        order_end_time?.setOnClickListener {
            onYearMonthDayPicker(false)
        }

        // Tapping an order puts its id under orderId in receiverData and opens the detail screen;
        // when receiverData is null the id is not added.
        madapter = OrderAdapter(this, { item ->
            receiverData?.putString("orderId", item.id)
            ActivityNavigator.navigateToOrderDetail(this, receiverData)
        })

        order_recycler?.layoutManager = LinearLayoutManager(this)
        order_recycler?.adapter = madapter

        mLoadMoreView = LoadMoreView(this)

        order_spring?.footer = mLoadMoreView
        order_spring?.header = DefaultHeader(this)
        order_spring?.listener = object : SpringView.OnFreshListener {
            override fun onLoadmore() {
                // Without this check the gesture does nothing, and mLoadType keeps whatever value
                // it had before.
                if (mLoadMoreView?.canLoadMore() == true) {
                    mLoadType = 2
                    presenter?.searchOrderByDate(0)
                }
            }

            override fun onRefresh() {
                mLoadType = 1
                // Clears a THE_END left by an earlier load, so paging can resume after a refresh.
                mLoadMoreView?.setStatus(LoadMoreView.Status.GONE)
                presenter?.searchOrderByDate(0)
            }
        }

        // This first load runs with mLoadType still 0, so the base loading dialog is shown and the
        // results replace the list.
        presenter?.searchOrderByDate(0)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_my_order_layout
    }

    override fun getChildPresent(): OrderPresenter {
        val repository = RepositoryProvider.provideAppRepo()
        val mainScheduler: Scheduler = AndroidSchedulers.mainThread()
        val ioScheduler: Scheduler = Schedulers.io()
        return OrderPresenter(repository, mainScheduler, ioScheduler)
    }

    /**
     * A fresh picker is built for each tap, limited to 2016-01-01 through 2111-01-01 and opened at
     * today. Calendar.MONTH is zero-based, so March gives 2 + 1 = 3.
     */
    private fun onYearMonthDayPicker(isStart: Boolean) {
        val picker = DatePicker(this)
        val calendar = Calendar.getInstance()
        picker.setCanceledOnTouchOutside(true)
        picker.setUseWeight(true)
        picker.setTopPadding(ConvertUtils.toPx(this, 10f))
        picker.setRangeEnd(2111, 1, 1)
        picker.setRangeStart(2016, 1, 1)
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH))
        picker.setResetWhileWheel(false)
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                dealSelectDate(isStart, year, month, day)
            }
        })
        picker.setOnWheelListener(DateWheelListener(picker))
        picker.show()
    }

    /**
     * The presenter formats the picked strings, and the result is both kept for later searches and
     * shown on the matching field. Picking a date does not start a search by itself.
     */
    private fun dealSelectDate(isStart: Boolean, year: String, month: String, day: String) {
        if (isStart) {
            mStartTime = presenter?.dealSelectDate(isStart, year, month, day)
            order_begin_time.text = mStartTime
        } else {
            mEndTime = presenter?.dealSelectDate(isStart, year, month, day)
            order_end_time.text = mEndTime
        }
    }

    override fun showOrderList(orderList: MutableList<OrderResponse.Order>?, isEnd: Boolean) {

        // Only load more appends; first load and refresh replace the list. Any load that reaches
        // the end stops load more until a refresh.
        if (mLoadType == 2) {

            madapter?.concatItems(orderList)
        } else {

            madapter?.refreshItems(orderList)
        }
        if (isEnd) {
            mLoadMoreView?.setStatus(LoadMoreView.Status.THE_END)
        }

    }

    override fun showLoadingDialog() {

        // Load type 0 uses the base dialog, 1 the spring view's header and 2 the footer's LOADING
        // state; any other value shows nothing.
        when (mLoadType) {

            0 -> {
                super.showLoadingDialog()
            }
            1 -> {
                order_spring?.callFresh()
            }
            2 -> {
                mLoadMoreView?.setStatus(LoadMoreView.Status.LOADING)
            }
            else -> {
            }
        }
    }

    override fun showError(err: String?) {
        super.showError(err)
    }

    override fun closeLoadingDialog() {

        // For load more, the footer goes back to GONE here. A THE_END set in showOrderList
        // therefore remains only if that call runs after this one.
        when (mLoadType) {

            0 -> {
                super.closeLoadingDialog()
            }

            1 -> {
                order_spring?.onFinishFreshAndLoad()
            }

            2 -> {
                mLoadMoreView?.setStatus(LoadMoreView.Status.GONE)
                order_spring?.onFinishFreshAndLoad()
            }

            else -> {
            }
        }
    }
}
