/*
 * Screen for paying a deposit, where the user picks a product, a package type and sometimes a
 * rental month count, then goes on to payment. The presenter loads every package. showProductList
 * keeps the full package list and fills the product and package-type pickers. Each picker callback
 * stores its choice and calls refreshPackageView. That method matches the chosen product and type
 * against the package list and decides three things: whether a month picker appears, what rent is
 * shown, and whether the next button is enabled. The button packs the choices into receiverData
 * for the pay screen. A successful pay result finishes this screen.
 */
package com.meltavex.zhangfei.views.activity.diposit

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.Label
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.data.model.event.NeedRefreshEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.views.adapter.MonthAdapter
import com.meltavex.zhangfei.views.adapter.PackageAdapter
import com.meltavex.zhangfei.views.adapter.ProductAdapter
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.widgets.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_deposit_layout.*
import org.greenrobot.eventbus.EventBus

/**
 * packageType and productId start at the sentinels 0 and -1. refreshPackageView does nothing until
 * both picker callbacks have replaced them.
 */
class DipositActivity : BackBaseActivity<DipositContract.View, DipositPresenter>(), DipositContract.View {
    private var productAdapter: ProductAdapter? = null
    private var packageAdapter: PackageAdapter? = null
    private var monthAdapter :MonthAdapter? = null

    private var areaCode: String? = null

    //套餐类型
    private var packageType = 0

    //套餐id(费用id)
    private var packageId : String? = null

    /**
     * Entry mode read from deliveryData: 4 hides the skip button, and 1 goes on to the next screen
     * after a successful payment.
     */
    private var type = 0

    //租用月数
    private var month = 0
    //押金金额
    private var depositMoney = 0.0
    //租用金额
    private var rentMoney = 0.0

    private var productId = -1

    /**
     * Every package returned by the last showProductList, filtered locally on each selection
     * instead of being fetched again.
     */
    private var packageList = arrayListOf<ProductListResponse.Package>()

    /**
     * Each call builds a new presenter through createPresenter.
     */
    override fun getChildPresent(): DipositPresenter {
       return createPresenter()
    }

    override fun initData() {
        super.initData()
        setTitleText("交押金")
        AppManager.addOtherRemove(this)
    }

    override fun initView() {
        super.initView()
        areaCode = deliveryData?.getString("code")
        type = deliveryData?.getInt("type") ?: 0
        // Carries the city from the incoming bundle into the outgoing one, so later screens
        // receive it whichever button is used.
        receiverData?.putString("city", deliveryData?.getString("city"))
        if (type == 4) {
            deposit_bottom_jump.visibility = View.GONE
        }
        // Skips the deposit, passing the area code to the next screen and closing this one.
        deposit_bottom_jump?.setOnClickListener {

            receiverData?.putString("code", areaCode)
            ActivityNavigator.navigateToNext(this, receiverData)
            finish()
        }
        // Enabled only through refreshBottomBtn(true), so the bundle gets a packageId from a
        // matched package, plus the month when the month picker was used.
        deposit_bottom_btn?.setOnClickListener {
            receiverData?.putString("type", "1")
            receiverData?.putString("package_type", packageType.toString())
            receiverData?.putString("package_id", packageId)
            receiverData?.putString("month", month.toString())
            // Sent as text, e.g. deposit 99.0 plus rent 30.0 gives "129.0" and 199.9 plus 40.2 gives
            // "240.1"; the parts also go as doubles.
            val totalMoney = BigDecimal.valueOf(depositMoney).add(BigDecimal.valueOf(rentMoney))
            receiverData?.putDouble("deposit_money", depositMoney)
            receiverData?.putDouble("rent_money", rentMoney)
            receiverData?.putString("money", totalMoney.toString())
            ActivityNavigator.navigateToPay(this, receiverData)

        }
        productAdapter = ProductAdapter(this, {
            deposit_bottom_deposit_num?.text = "${it.deposit}元"
            deposit_num?.text = "${it.deposit}元"
            // The deposit label text is parsed here, and a null deposit counts as 0.0 toward the
            // total.
            depositMoney = it.deposit?.toDouble() ?: 0.0
            productId = it.id
            refreshPackageView(false)
        })
        packageAdapter = PackageAdapter(this, {
            packageType = it.packageTypeId
            refreshPackageView(false)
        })
        monthAdapter = MonthAdapter(this, {
            // The label text was built from an Int in initMonths, so it parses back, e.g. "6"
            // gives 6.
            month = it.month.toInt()
            refreshPackageView(true)
        })

        // Products and months use two-row horizontally scrolling grids, and package types use a
        // single horizontal row, all with 8dp spacing.
        var layoutManager = GridLayoutManager(this, 2)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        product_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8f)))
        product_recycler?.layoutManager = layoutManager
        product_recycler?.adapter = productAdapter
        val layoutManager1 = LinearLayoutManager(this)
        layoutManager1.orientation = LinearLayoutManager.HORIZONTAL
        package_recycler?.layoutManager = layoutManager1
        package_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8f)))
        package_recycler?.adapter = packageAdapter
        rent_month_recycler?.adapter = monthAdapter
        var layoutManager2 = GridLayoutManager(this, 2)
        layoutManager2.orientation = LinearLayoutManager.HORIZONTAL
        rent_month_recycler?.layoutManager = layoutManager2
        rent_month_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8f)))

        // The product and package data arrive later through showProductList.
        presenter?.queryAllPackages()
    }



    override fun getLayoutID(): Int {
        return R.layout.activity_deposit_layout
    }

    fun createPresenter(): DipositPresenter {
        return DipositPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }


    /**
     * Returns the area code read in initView; it is null before initView runs or when the bundle
     * lacks "code".
     */
    override fun getAreacode(): String? {
        return areaCode
    }

    /**
     * Replaces packageList wholly before refreshing the pickers, so later filtering sees only the
     * newest data.
     */
    override fun showProductList(productListInfo: ProductListResponse.ProductListInfo) {
        packageList.clear()
        packageList.addAll(productListInfo.packageList)
        productAdapter?.refreshItems(productListInfo.productList)
        packageAdapter?.refreshItems(productListInfo.packageType)
    }

    /**
     * Resets month so a choice from an earlier month list is not reused, then shows each month as
     * an unselected label.
     */
    private fun initMonths(monthList: List<Int>) {
        month = 0
        val monthLabels = arrayListOf<Label>()
        monthList.forEach {
            monthLabels.add(Label(false, it.toString()))
        }
        monthAdapter?.refreshItems(monthLabels)
    }

    /**
     * isMonthClick chooses the path: a product or type change rematches packages, and a month
     * change prices only that month.
     */
    private fun refreshPackageView(isMonthClick: Boolean) {
        if (productId == -1 || packageType == 0) {
            return
        }
        // Local display string that shadows the rentMoney field; the field holds the double sent
        // to payment.
        var rentMoney = "0"
        if (!isMonthClick) {
            val filter = packageList.filter { productId == it.productId && packageType == it.packageType }
            if (filter.isNotEmpty()) {
                // One match means a fixed price. For example, monthlyMoney null and onceMoney "30"
                // give a rent of "30" and 30.0.
                if (filter.size == 1) {
                    val oneMoney = filter[0]
                    packageId = oneMoney.id
                    // Type 2 charges no rent, so the field becomes 0.0 while the labels keep the
                    // local default "0".
                    if (packageType == 2) {
                        this.rentMoney = 0.0
                    } else {
                        rentMoney = oneMoney.monthlyMoney ?: oneMoney.onceMoney ?: "0"
                        this.rentMoney = rentMoney.toDouble()
                    }
                    refreshBottomBtn(true)
                    refreshMonth(false, null)
                    package_rent_num?.text = "${rentMoney}元"
                } else {
                    // Several matches differ by monthlyType, e.g. 3, 6 and 6 give the choices [3,
                    // 6]. The button waits for a month pick.
                    val monthList = filter.map { it.monthlyType }.distinct()
                    refreshMonth(true, monthList)
                    refreshBottomBtn(false)
                    month_rent_num?.text = "0元"
                }
            } else {
                // No package fits this product and type, so the button stays disabled and the rent
                // shows as 0.
                refreshBottomBtn(false)
                refreshMonth(false, null)
                package_rent_num?.text = "0元"
            }
        } else {
            // While month is still 0 after initMonths, no lookup runs and the rent text stays "0".
            if (month > 0) {
                rentMoney = getMonthlyMoney()
            }
            refreshBottomBtn(true)
            month_rent_num?.text = rentMoney
        }
        // Runs on every path except the early return, so the bottom summary always matches the
        // last computed rent.
        deposit_bottom_rent_num?.text = "${rentMoney}元"
    }

    /**
     * Enabled shows a green "下一步" button. Disabled greys it out and asks the user to pick a
     * package first.
     */
    private fun refreshBottomBtn(enableClick: Boolean) {
        if (enableClick) {
            deposit_bottom_btn.setBackgroundResource(R.drawable.btn_40c963_corner_4_background)
            deposit_bottom_btn?.setTextColor(resources.getColor(R.color.white))
            deposit_bottom_btn?.isEnabled = true
            deposit_bottom_btn?.text = "下一步"
        } else {
            deposit_bottom_btn?.isEnabled = false
            deposit_bottom_btn.setBackgroundResource(R.drawable.btn_f4f4f4_background)
            deposit_bottom_btn?.setTextColor(resources.getColor(R.color.color_999))
            deposit_bottom_btn?.text = "请先选择套餐"
        }
    }

    /**
     * Switches between the month picker section and the fixed-rent section. Only the show path
     * rebuilds the month labels.
     */
    private fun refreshMonth(show: Boolean, monthList: List<Int>?) {
        if (show) {
            monthList?.let { initMonths(monthList) }
            month_rent_layout.visibility  = View.VISIBLE
            rent_month_label?.visibility = View.VISIBLE
            package_rent_layout?.visibility = View.GONE
            rent_month_recycler?.visibility = View.VISIBLE
        } else {
            month_rent_layout.visibility  = View.GONE
            rent_month_label?.visibility = View.GONE
            package_rent_layout?.visibility = View.VISIBLE
            rent_month_recycler?.visibility = View.GONE
        }
    }

    /**
     * Takes the first package matching product, type and month. With no match, packageId becomes
     * null and rent becomes 0.0. For example, month 3 with monthlyMoney "90" sets rentMoney to
     * 90.0 and returns "90".
     */
    private fun getMonthlyMoney() :String{
       val oneMoney = packageList.firstOrNull { productId == it.productId && packageType == it.packageType && month == it.monthlyType  }
        packageId = oneMoney?.id
        val monthlyMoney = oneMoney?.monthlyMoney ?: "0"
        rentMoney = monthlyMoney.toDouble()
        return monthlyMoney
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful pay result acts. The global flag and NeedRefreshEvent tell other
        // screens to reload.
        if (requestCode == ActivityNavigator.REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            Constants.mian_need_refresh = true
            EventBus.getDefault().post(NeedRefreshEvent(true))
            // finish() only schedules closing, so the type 1 navigation below still runs.
            finish()
            when (type) {
                1 -> {
                    receiverData?.putString("code", areaCode)
                    ActivityNavigator.navigateToNext(this, receiverData)
                }
            }
        }
    }

}
