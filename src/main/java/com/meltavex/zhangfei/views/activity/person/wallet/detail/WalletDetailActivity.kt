/*
 * Shows wallet change records in a list that can be pulled to refresh and loads more rows at its
 * end, with the presenter fetching each page. Each trigger sets loadType before calling
 * queryWalletDetail: first display, pull-to-refresh, reaching the end, or tapping the error view.
 * The presenter reads loadType back through getLoadType. loadType then picks which loading
 * indicator is shown and hidden, and whether results replace or extend the rows, so it must be set
 * before every query.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.detail

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.ChangeDetailReponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.ErrorView
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wallet_detail_layout.*

class WalletDetailActivity :BackBaseActivity<WalletDetailContract.View, WalletDetailPresenter>() ,WalletDetailContract.View{

    override fun getLayoutID() = R.layout.activity_wallet_detail_layout

    private var adapter: WalletDetailAdapter? = null
    private var footView: LoadMoreFooterView? = null
    // Shared with the presenter: 2 keeps its page counter, and any other value restarts at page 1.
    private var loadType = 0 // 0 : default  1: pull refresh  2: load more

    override fun getChildPresent(): WalletDetailPresenter {
        return WalletDetailPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun initView() {
        super.initView()
        setTitleText("明细")
        adapter = WalletDetailAdapter(this)
        footView = wallet_detail_recycler?.loadMoreFooterView as? LoadMoreFooterView
        wallet_detail_recycler?.layoutManager = LinearLayoutManager(this)
        wallet_detail_recycler?.iAdapter = adapter
        wallet_detail_recycler?.setOnRefreshListener {
            loadType = 1
            // Setting the footer to GONE replaces any THE_END status left over from earlier paging
            // before the list restarts.
            footView?.status = LoadMoreFooterView.Status.GONE
             presenter?.queryWalletDetail()
        }
        wallet_detail_recycler?.setOnLoadMoreListener {
            // Only a footer that can load more sends a request, so the rows already shown stay.
            if(footView?.canLoadMore() == true){
                loadType = 2
                presenter?.queryWalletDetail()
            }
        }
        errorView?.setOnClickListener {
            // A retry from the error view counts as a default load, so the full loading dialog is
            // used.
            loadType = 0
            presenter?.queryWalletDetail()
        }

    }

    override fun initData() {
        super.initData()
        presenter?.queryWalletDetail()
    }

    override fun showChangeDetail(list: MutableList<ChangeDetailReponse.ChangeDetail>, isEnd: Boolean) {
        // Load more appends a page, while default and refresh loads replace all rows. Only in
        // those replacing loads does an empty list mean there are no records at all.
        if(loadType == 2){
            adapter?.concatItems(list)
        }else {
            adapter?.refreshItems(list)
            if(list.size ==0 ){
                errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_NO_RECORD)
            }
        }
        if(isEnd){
            footView?.status = LoadMoreFooterView.Status.THE_END
        }
    }

    override fun getLoadType(): Int {
        return loadType
    }

    override fun showLoadingDialog() {
        when(loadType){
            0 -> super.showLoadingDialog()
            1 -> wallet_detail_recycler?.setRefreshing(true)
            2 -> footView?.status = LoadMoreFooterView.Status.LOADING
        }
    }

    override fun showError(err: String?) {
        super.showError(err)
        // The abnormal view appears only when no rows are shown, so rows already loaded stay
        // visible after a failed refresh or load-more.
        if(adapter?.mItems?.size == 0){
            errorView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_ABNORMAL)
        }
    }

    override fun closeLoadingDialog() {
        when(loadType){
            0 -> {
                super.closeLoadingDialog()
                // After a default load, errorView is hidden so that a successful retry removes the
                // error screen.
                errorView?.visibility = View.GONE
            }
            1 -> wallet_detail_recycler?.setRefreshing(false)
            2 -> footView?.status = LoadMoreFooterView.Status.GONE
        }
    }
}
