/*
 * Shows one order's records in a list with pull-to-refresh and load-more, and passes the order id
 * from the launch data to the presenter. Each trigger sets mLoadType before it calls
 * queryOrderDetail: first load or error-view retry sets 0, pull sets 1, scroll sets 2. The
 * presenter reads the type back through getLoadType to reset or keep its page. The loading
 * show/close methods use it to pick the dialog, refresh header or footer, and showOrderRecords
 * uses it to choose between replacing and appending.
 */
package com.meltavex.zhangfei.views.activity.person.order.detail

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.aspsine.irecyclerview.OnLoadMoreListener
import com.aspsine.irecyclerview.OnRefreshListener
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.OrderDetailResponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.ErrorView
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail_layout.*

class OrderDetailActivity : BackBaseActivity<OrderDetailContract.View, OrderDetailPresenter>(), OrderDetailContract.View {

    // Created in initView; showError checks its mItems to decide whether the list is empty.
    private var mAdapter: OrderDetailAdapter? = null
    // Null if the recycler's footer is not a LoadMoreFooterView; every footer status change is
    // then skipped, and load-more never starts.
    private var mFootView: LoadMoreFooterView? = null
    // 0: first load / retry, 1: pull to refresh, 2: load more
    private var mLoadType = 0
    // Read once from the launch data under "orderId" and handed to the presenter through
    // getOrderId; stays null if absent.
    private var mOrderId: String? = null

    override fun getLayoutID(): Int = R.layout.activity_order_detail_layout

    override fun initData() {
        super.initData()
        setTitleText("订单记录")
    }

    override fun initView() {
        super.initView()
        mAdapter = OrderDetailAdapter(this)
        mOrderId = deliveryData?.getString("orderId")
        mFootView = order_detail_recycler?.loadMoreFooterView as? LoadMoreFooterView
        order_detail_recycler?.layoutManager = LinearLayoutManager(this)
        order_detail_recycler?.setIAdapter(mAdapter)
        order_detail_recycler?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                mLoadType = 1
                // Clears any THE_END status left from an earlier last page, since a refresh
                // restarts at page 1.
                mFootView?.status = LoadMoreFooterView.Status.GONE
                presenter?.queryOrderDetail()
            }
        })
        order_detail_recycler?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // When the footer refuses, mLoadType keeps its previous value and no request is
                // sent.
                if (mFootView?.canLoadMore() == true) {
                    mLoadType = 2
                    presenter?.queryOrderDetail()
                }
            }
        })
        // mLoadType is still 0 here, so the first load uses the full loading dialog and page 1.
        presenter?.queryOrderDetail()
        errorView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Resetting to 0 makes a retry restart at page 1 with the full dialog.
                mLoadType = 0
                presenter?.queryOrderDetail()
            }
        })
    }

    // Network work runs on the io scheduler, and results arrive on the Android main thread.
    override fun getChildPresent(): OrderDetailPresenter {
        val repository = RepositoryProvider.provideAppRepo()
        val mainScheduler = AndroidSchedulers.mainThread()
        val ioScheduler = Schedulers.io()
        return OrderDetailPresenter(repository, mainScheduler, ioScheduler)
    }

    override fun showLoadingDialog() {
        // Any other type shows no indicator.
        when (mLoadType) {
            0 -> super.showLoadingDialog()
            1 -> order_detail_recycler?.setRefreshing(true)
            2 -> mFootView?.status = LoadMoreFooterView.Status.LOADING
        }
    }

    override fun showOrderRecords(records: MutableList<OrderDetailResponse.OrderDetail>?, isEnd: Boolean) {
        // Types 0 and 1 replace the list, and a null or empty result shows the no-record view.
        // Type 2 appends, so an empty later page leaves the list unchanged.
        if (mLoadType != 2) {
            mAdapter?.refreshItems(records)
            if (records == null || records.size == 0) {
                errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
            }
        } else {
            mAdapter?.concatItems(records)
        }
        // A false isEnd does not reset the footer here.
        if (isEnd) mFootView?.status = LoadMoreFooterView.Status.THE_END
    }

    override fun getOrderId(): String? = mOrderId

    override fun showError(err: String?) {
        super.showError(err)
        // If mAdapter is null, null == 0 is false and no error view appears.
        if (mAdapter?.mItems?.size == 0) {
            errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
        }
    }

    override fun closeLoadingDialog() {
        when (mLoadType) {
            0 -> {
                super.closeLoadingDialog()
                // Hides an error view left from an earlier failed or empty load.
                errorView?.visibility = View.GONE
            }
            1 -> order_detail_recycler?.setRefreshing(false)
            2 -> mFootView?.status = LoadMoreFooterView.Status.GONE
        }
    }

    override fun getLoadType(): Int = mLoadType
}
