/*
 * Displays the user's orders in a list that supports pull-to-refresh and load-more, and hands each
 * fetch to OrderPresenter. mLoadType records what started the current request: 0 for the first
 * load, a retry or a return from payment, 1 for a refresh, 2 for load-more. Every trigger sets it
 * before calling searchOrderByDate. The presenter reads it through getLoadType, and the view
 * callbacks use it to pick which progress indicator to toggle and whether results replace or
 * extend the list. Tapping an order opens either the pay screen or the order detail screen.
 */
package com.meltavex.zhangfei.views.activity.person.order

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.OrderResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.ErrorView
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail_layout.*

class OrderActivity2 : BackBaseActivity<OrderContract.View, OrderPresenter>(), OrderContract.View {
    private var mStartTime: String? = null
    private var mEndTime: String? = null
    // 0: initial load, 1: pull-to-refresh, 2: load more
    private var mLoadType = 0
    private var madapter: OrderAdapter? = null
    private var mFootView: LoadMoreFooterView? = null

    override fun initData() {
        super.initData()
        setTitleText("我的订单")
    }

    override fun initView() {
        super.initView()
        // Orders whose useState is "5" go to payment with their package and money fields, and all
        // others go to detail by id. Both routes write into the shared receiverData bundle.
        madapter = OrderAdapter(this, { order ->
            if (order.useState == "5") {
                receiverData?.putString("type", "5")
                receiverData?.putString("orderId", order.orderNo)
                receiverData?.putString("package_id", order.packageId)
                receiverData?.putString("package_type", order.packageType)
                receiverData?.putString("month", order.monthlyType)
                receiverData?.putString("money", order.totalMoney)
                receiverData?.putString("rent_money", order.totalMoney)
                ActivityNavigator.navigateToPay(this@OrderActivity2, receiverData)
            } else {
                receiverData?.putString("orderId", order.id)
                ActivityNavigator.navigateToOrderDetail(this@OrderActivity2, receiverData)
            }
        })
        // The safe cast leaves mFootView null if the footer is another type, and every later
        // footer call is then skipped.
        mFootView = order_detail_recycler?.loadMoreFooterView as? LoadMoreFooterView
        order_detail_recycler?.layoutManager = LinearLayoutManager(this)
        order_detail_recycler?.iAdapter = madapter
        // Hiding the footer on refresh clears a leftover THE_END or LOADING status from an earlier
        // page.
        order_detail_recycler?.setOnRefreshListener {
            mLoadType = 1
            mFootView?.setStatus(LoadMoreFooterView.Status.GONE)
            presenter?.searchOrderByDate(0)
        }
        order_detail_recycler?.setOnLoadMoreListener {
            // Load-more fires only when the footer reports it can load more, so repeated scroll
            // events do not send extra requests.
            if (mFootView?.canLoadMore() == true) {
                mLoadType = 2
                presenter?.searchOrderByDate(0)
            }
        }
        // The first fetch runs with mLoadType still at its initial 0, so the full loading dialog
        // is shown.
        presenter?.searchOrderByDate(0)
        // Tapping the error view retries as a first load.
        errorView?.setOnClickListener {
            mLoadType = 0
            presenter?.searchOrderByDate(0)
        }
    }

    override fun getEndTime(): String? {
        return mEndTime
    }

    override fun getStartTime(): String? {
        return mStartTime
    }

    override fun getLoadType(): Int {
        return mLoadType
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_order_detail_layout
    }

    override fun getChildPresent(): OrderPresenter {
        return OrderPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    // Results replace the list unless mLoadType is 2, in which case they are appended. For
    // example, a refresh that returns an empty list clears the adapter and shows the no-record
    // view.
    override fun showOrderList(orderList: MutableList<OrderResponse.Order>?, isEnd: Boolean) {
        if (mLoadType != 2) {
            madapter?.refreshItems(orderList)
            if (orderList == null || orderList.size == 0) {
                errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
            }
        } else {
            madapter?.concatItems(orderList)
        }
        if (isEnd) mFootView?.status = LoadMoreFooterView.Status.THE_END
    }

    override fun showLoadingDialog() {
        when (mLoadType) {
            0 -> super.showLoadingDialog()
            1 -> order_detail_recycler?.isRefreshing = true
            2 -> mFootView?.status = LoadMoreFooterView.Status.LOADING
            else -> {}
        }
    }

    // The abnormal-error view appears only when the adapter holds zero items, so orders already on
    // screen stay visible after a failed refresh or load-more.
    override fun showError(err: String?) {
        super.showError(err)
        val list: List<OrderResponse.Order>? = madapter?.mItems
        if (list != null && list.size == 0) errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_ABNORMAL)
    }

    // This mirrors showLoadingDialog. A first load also hides errorView, which clears an error
    // page left by an earlier attempt.
    override fun closeLoadingDialog() {
        when (mLoadType) {
            0 -> {
                super.closeLoadingDialog()
                errorView?.visibility = View.GONE
            }
            1 -> {
                order_detail_recycler?.isRefreshing = false
            }
            2 -> mFootView?.status = LoadMoreFooterView.Status.GONE
            else -> {}
        }
    }

    // A successful payment result reloads the list from scratch, so the paid order shows its new
    // state.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ActivityNavigator.REQUEST_PAY -> when (resultCode) {
                RESULT_OK -> {
                    mLoadType = 0
                    presenter?.searchOrderByDate(0)
                }
                else -> {}
            }
            else -> {}
        }
    }

}
