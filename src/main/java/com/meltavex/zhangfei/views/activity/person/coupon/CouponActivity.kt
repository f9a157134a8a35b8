/*
 * Lists the user's coupons with pull to refresh and load more, lets a code be added, and in pick
 * mode returns the tapped coupon. mLoadType records why the current request was made. The
 * presenter reads it through getLoadType, and the loading overrides use it to show a dialog, the
 * refresh spinner or the footer. Pick mode queries only coupons usable for the requested type;
 * normal mode queries all of them.
 */
package com.meltavex.zhangfei.views.activity.person.coupon

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CouponResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.LoadMoreFooterView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_coupon_layout.*

/**
 * 优惠券列表；"code" 为 1 时是选券：只列出 "type" 用途可用的券，点中的券以 card_id、card_num 返回
 */
class CouponActivity : BackBaseActivity<CouponContract.View, CouponPresenter>(), CouponContract.View {
    // 0: first load / after adding, 1: pull to refresh, 2: load more
    private var mLoadType = 0
    // Set once in initView from "code"; it decides both the query and whether tapping a row does
    // anything.
    private var isPick = false
    private var mAdapter: CouponAdapter? = null
    private var mFootView: LoadMoreFooterView? = null

    override fun getLayoutID(): Int = R.layout.activity_coupon_layout

    override fun getChildPresent(): CouponPresenter {
        return CouponPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun initView() {
        super.initView()
        setTitleText("我的优惠券")
        setRightText("使用说明")
        isPick = deliveryData?.getInt("code") == 1
        // Outside pick mode a tap does nothing; in pick mode the coupon's id and money go back
        // with RESULT_OK.
        mAdapter = CouponAdapter(this) { coupon ->
            if (isPick) {
                setResult(RESULT_OK, Intent().putExtra("card_id", coupon.id).putExtra("card_num", coupon.money))
                finish()
            }
        }
        // Null when the recycler's footer is not a LoadMoreFooterView; then footer status updates
        // do nothing, and load more never fires because canLoadMore() == true cannot hold.
        mFootView = coupon_recycler?.loadMoreFooterView as? LoadMoreFooterView
        coupon_recycler?.layoutManager = LinearLayoutManager(this)
        coupon_recycler?.iAdapter = mAdapter
        coupon_recycler?.setOnRefreshListener {
            mLoadType = 1
            loadCoupons()
        }
        coupon_recycler?.setOnLoadMoreListener {
            // Loads more only when the footer allows it; showCoupons sets the footer to THE_END
            // after the last page.
            if (mFootView?.canLoadMore() == true) {
                mLoadType = 2
                loadCoupons()
            }
        }
        coupon_add_btn?.setOnClickListener { presenter?.addCoupon() }
        // First load with mLoadType 0, so the full-screen dialog shows.
        loadCoupons()
    }

    private fun loadCoupons() {
        if (isPick) presenter?.queryCanUseCoupons() else presenter?.queryAllCoupons()
    }

    override fun onRightClick() {
        ActivityNavigator.toCouponDeclare(this)
    }

    override fun showCoupons(coupons: MutableList<CouponResponse.Coupon>?, isEnd: Boolean) {
        // Load more appends the page; a first load, a refresh or a reload after adding replaces
        // the whole list.
        if (mLoadType == 2) mAdapter?.concatItems(coupons) else mAdapter?.refreshItems(coupons)
        mFootView?.status = if (isEnd) LoadMoreFooterView.Status.THE_END else LoadMoreFooterView.Status.GONE
    }

    // 0 when deliveryData or "type" is missing.
    override fun getUseType(): Int = deliveryData?.getInt("type") ?: 0

    override fun getLoadType(): Int = mLoadType

    override fun getCouponNum(): String? = coupon_code_edit?.text?.toString()?.trim()

    // Clears the code field and reloads as type 0, so the dialog shows and the list is replaced.
    override fun addSuccess() {
        coupon_code_edit?.setText("")
        mLoadType = 0
        loadCoupons()
    }

    // mLoadType must be set before a load starts, because this method picks its indicator from it;
    // any value other than 0, 1 or 2 shows nothing.
    override fun showLoadingDialog() {
        when (mLoadType) {
            0 -> super.showLoadingDialog()
            1 -> coupon_recycler?.isRefreshing = true
            2 -> mFootView?.status = LoadMoreFooterView.Status.LOADING
        }
    }

    // Uses the same mLoadType as showLoadingDialog, so the indicator that was shown is the one
    // that gets hidden.
    override fun closeLoadingDialog() {
        when (mLoadType) {
            0 -> super.closeLoadingDialog()
            1 -> coupon_recycler?.isRefreshing = false
            2 -> mFootView?.status = LoadMoreFooterView.Status.GONE
        }
    }
}
