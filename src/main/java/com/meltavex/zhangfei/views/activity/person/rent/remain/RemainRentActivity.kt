/*
 * Shows the user's current rental order and lets them pick a renewal length of 1 to 12 months,
 * then go on to payment. On start the presenter is asked for the current order, and the result
 * arrives through showCurrOrderInfo. That method fills the order fields and stores the order for
 * the click handlers and the month callback. Picking a month looks up that month's price in the
 * stored order, and the next-step button hands it to the pay screen through goPay. An OK result
 * back from the pay screen reloads the order and clears the choice.
 */
package com.meltavex.zhangfei.views.activity.person.rent.remain

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CurrOderResponse
import com.meltavex.zhangfei.data.model.Label
import com.meltavex.zhangfei.util.formate2YMD
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.views.adapter.MonthAdapter
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_remain_rent_layout.*

/**
 * describe:  续租
 */
class RemainRentActivity : BackBaseActivity<RemainRentContract.View, RemainRentPresenter>(), RemainRentContract.View {

    // Holds the twelve month labels, and its click callback sets mSelectMonthInfo.
    private var mMonthAdapter: MonthAdapter? = null
    // Null until showCurrOrderInfo runs, so before then both buttons only show an error dialog and
    // month taps change nothing.
    private var mCurrOderInfo: CurrOderResponse.CurrOderInfo? = null
    //选择的续租月信息
    private var mSelectMonthInfo: CurrOderResponse.MonthValueInfo? = null

    override fun initData() {
        super.initData()
        setTitleText("续租")
        presenter?.queryCurrOder()

    }

    override fun initView() {
        super.initView()

        // The tapped label's month text is parsed as an Int and matched against monthly in
        // monthValueInfo; tapping "3" selects the entry with monthly == 3 and shows its value. If
        // no entry matches, the selection becomes null and the price text is set to null.
        mMonthAdapter = MonthAdapter(this@RemainRentActivity) { label ->
            mCurrOderInfo?.run {
                this@RemainRentActivity.mSelectMonthInfo = this.monthValueInfo.firstOrNull { it.monthly == label.month.toInt() }
                remain_rent_pay_num?.run { this.text = mSelectMonthInfo?.value }
            }
        }
        // Two spans in a horizontal grid give two rows that scroll sideways.
        val gridLayoutManager = GridLayoutManager(this, 2)
        gridLayoutManager.orientation = GridLayoutManager.HORIZONTAL
        remain_rent_recycler?.layoutManager = gridLayoutManager
        remain_rent_recycler?.adapter = mMonthAdapter

        remain_rent_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8f)))

        initMonths()


        // Payment needs both a loaded order and a chosen month; it passes type "2" with the month
        // number and that month's price.
        remain_rent_btn_next_step?.setOnClickListener {
            mCurrOderInfo?.run {
                when (mSelectMonthInfo) {
                    null -> showErrorDialog("请选择续租月份")
                    else -> {
                        goPay("2", this.orderInfo?.packageId, this.orderInfo?.packageType ?: 0, this.orderInfo?.orderNo, mSelectMonthInfo?.monthly?.toString(), mSelectMonthInfo?.value)
                    }
                }

            } ?: showErrorDialog("未获取到当前订单信息，请稍后重试")
        }

        // For an unpaid order (useState "5") this opens the pay screen with type "5", no month and
        // the order's total. Any other state opens order detail using the order's id rather than
        // its orderNo.
        list_order_item_btn_detail?.setOnClickListener {
            mCurrOderInfo?.run {
                when (this.orderInfo?.useState) {
                    "5" -> {
                        goPay("5", this.orderInfo?.packageId, this.orderInfo?.packageType ?: 0, this.orderInfo?.orderNo, null, this.orderInfo?.totalMoney)
                    }
                    else -> {
                        receiverData?.putString("orderId", mCurrOderInfo?.orderInfo?.id)
                        ActivityNavigator.navigateToOrderDetail(this@RemainRentActivity, receiverData)
                    }
                }

            } ?: showErrorDialog("未获取到当前订单信息")

        }

    }

    private fun goPay(type: String, packageId: String?, packageType: Int, orderNo: String?, month: String?,money:String?) {
        receiverData?.putString("type",type)
        receiverData?.putString("package_id",packageId)
        receiverData?.putString("package_type",packageType.toString())
        receiverData?.putString("orderId",orderNo)
        receiverData?.putString("month",month)
        receiverData?.putString("money",money)
        receiverData?.putDouble("rent_money",money?.toDouble()?:0.0)
        ActivityNavigator.navigateToPay(this, receiverData)
    }

    // Builds labels "1" to "12", all unselected; it runs at start and again after a payment to
    // reset the grid.
    private fun initMonths() {
        val months = mutableListOf<Label>()
        (1..12).forEach { months.add(Label(false, it.toString())) }
        mMonthAdapter?.refreshItems(months)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_remain_rent_layout
    }

    // The presenter gets the app repository plus the main-thread and IO schedulers.
    override fun getChildPresent(): RemainRentPresenter {

        val appRepository = RepositoryProvider.provideAppRepo()
        val mainThread = AndroidSchedulers.mainThread()
        val io = Schedulers.io()
        return RemainRentPresenter(appRepository,mainThread,io)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After an OK result from the pay screen, the order is fetched again and the month labels
        // are rebuilt with no month picked.
        if (requestCode == ActivityNavigator.REQUEST_PAY && resultCode == Activity.RESULT_OK){
            presenter?.queryCurrOder()
            initMonths()
            mSelectMonthInfo = null
            remain_rent_pay_num?.text = "0"
        }

    }

    // The order is stored before any field is drawn, so the click handlers use the latest data. A
    // useState outside "1" to "5" leaves the previous status text as it was.
    override fun showCurrOrderInfo(currOderInfo: CurrOderResponse.CurrOderInfo) {

        mCurrOderInfo = currOderInfo

        list_order_item_id?.run { this.text = currOderInfo.orderInfo.orderNo }
        list_order_item_time?.run { this.text = currOderInfo.orderInfo.startTime }
        list_order_item_package_name?.run { this.text =currOderInfo.orderInfo.packageName}

        when(currOderInfo.orderInfo.useState){
            "1" -> list_order_item_status?.run{this.text = "状态正常"}
            "2" -> list_order_item_status?.run{this.text = "寄存"}
            "3" -> list_order_item_status?.run{this.text = "已完成"}
            "4" -> list_order_item_status?.run{this.text = "已取消"}
            "5" -> list_order_item_status?.run{this.text = "未支付"}
        }
        // endTime and totalMoney are written only when non-null; otherwise the earlier text stays.
        currOderInfo.orderInfo.endTime?.let { endTime ->
            list_order_item_due_time?.run { this.text = "有效期至${endTime.formate2YMD()}" }
        }

        // For state "5" the detail button is restyled as the pay action, matching its click
        // handler.
        when(currOderInfo.orderInfo.useState){
            "5" ->  list_order_item_btn_detail?.run {
                setBackgroundResource(R.drawable.f1bd58_background)
                this.text = "未支付"
            }

            else -> {
                list_order_item_btn_detail?.run { setBackgroundResource(R.drawable.btn_40c963_background)
                }
                list_order_item_btn_detail?.run {
                    this.text = "详情"
                }
            }
        }
        currOderInfo.orderInfo.totalMoney?.let { totalMoney ->
            list_order_item_total_num?.run {
                this.text = "总计 $totalMoney"
            }
        }

    }
}
