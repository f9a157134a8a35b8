/*
 * Shows the user's points total and a paged list of point records that supports pull-to-refresh
 * and load-more. mLoadType records the kind of request in progress: 0 for the first load, 1 for a
 * refresh and 2 for a load-more. The presenter reads it to pick the page. showMyScore reads it to
 * replace or append items, and the loading callbacks read it to choose between the dialog, the
 * refresh spinner and the footer.
 */
package com.meltavex.zhangfei.views.activity.person.myscore

import android.support.v7.widget.LinearLayoutManager
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.MyScoreResponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_myscore_layout.*

/**
 * Description:我的积分页面.
 */
class MyScoreAcitivity : BackBaseActivity<MyScoreContract.View, MyScorePresenter>(), MyScoreContract.View {

    var mAdapter: MyScoreAdapter? = null
    // 0 普通加载, 1 下拉刷新, 2 加载更多
    private var mLoadType = 0
    var mFootView: LoadMoreFooterView? = null
    private var isEnd = false
    override fun getChildPresent() = MyScorePresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun getLayoutID() = R.layout.activity_myscore_layout

    override fun initView() {
        super.initView()
        setTitleText("我的积分")
        // The safe cast leaves mFootView null if the footer is another type, and every later
        // footer call is then skipped.
        mFootView = myscore_recycler?.loadMoreFooterView as? LoadMoreFooterView
        myscore_recycler?.setOnRefreshListener {
            //刷新
            mLoadType = 1
            // Clearing the footer drops a THE_END status left by an earlier last page before the
            // list reloads from page 1.
            mFootView?.setStatus(LoadMoreFooterView.Status.GONE)
            presenter?.getMyScore()
        }
        myscore_recycler?.setOnLoadMoreListener {
            // 上拉加载
            if (mFootView?.canLoadMore() == true) {
                mLoadType = 2
                presenter?.getMyScore()
            }
        }
        mAdapter = MyScoreAdapter(this)
        myscore_recycler?.layoutManager = LinearLayoutManager(this)
        myscore_recycler?.iAdapter = mAdapter
        // The first request runs with mLoadType still 0, so it uses the dialog and replaces the
        // items.
        presenter?.getMyScore()
    }


    override fun getLoadType(): Int {
        return mLoadType
    }

    override fun showMyScore(allScore: String?, datas: MutableList<MyScoreResponse.MyScore>?, isEnd: Boolean) {
        my_score_allScore?.text = allScore
        // A refresh and the first load both replace the list, and a load-more appends the new page
        // to it.
        when (mLoadType) {
            1 -> {
                mAdapter?.refreshItems(datas)
            }
            2 -> {
                mAdapter?.concatItems(datas)
            }
            else -> {
                mAdapter?.refreshItems(datas)

            }
        }

        // When isEnd is false the footer keeps whatever status closeLoadingDialog sets.
        if (isEnd) {
            mFootView?.setStatus(LoadMoreFooterView.Status.THE_END)

        }

    }

    override fun showLoadingDialog() {
        // Any other load type shows no indicator.
        when (mLoadType) {
            0 -> super.showLoadingDialog()
            1 -> myscore_recycler?.setRefreshing(true)
            2 -> {
                mFootView?.setStatus(LoadMoreFooterView.Status.LOADING)
            }

        }
    }

    override fun closeLoadingDialog() {
        when (mLoadType) {
            0 -> super.closeLoadingDialog()
            1 -> myscore_recycler?.setRefreshing(false)
            2 -> mFootView?.setStatus(LoadMoreFooterView.Status.GONE)


        }
    }

}
