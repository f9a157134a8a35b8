/*
 * Screen for choosing a replacement package: the user picks a product, then a package type and,
 * when several details match, a rental month count, and the choice is handed to the next step. On
 * start it asks the presenter for the package catalogue and for the current package.
 * showCurrPackage fills the current-package header, and showProductList stores the package details
 * and fills the product and type lists. Each adapter's click callback updates the shared selection
 * fields and calls refreshPackageView, which resolves the selection against packageList and
 * updates the rent text, the month picker and the next-step button.
 */
package com.meltavex.zhangfei.views.activity.person.change

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.Label
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.views.adapter.MonthAdapter
import com.meltavex.zhangfei.views.adapter.PackageAdapter
import com.meltavex.zhangfei.views.adapter.ProductAdapter
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.SpaceItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_change_package_layout.*

class ChangePackageActivity : BackBaseActivity<ChangePackageContract.View, ChangePackagePresenter>(), ChangePackageContract.View {
    private var productAdapter: ProductAdapter? = null//产品的适配器
    private var packageAdapter: PackageAdapter? = null//套餐的适配器
    private var monthAdapter: MonthAdapter? = null//月的适配器
    // -1 means no product is chosen yet; refreshPackageView does nothing until this is set and
    // packageType is nonzero.
    private var selectProductId: Int = -1  //选择的某一产品明细
    private var areaCode: String? = null
    // Filled by showProductList and searched by refreshPackageView and findMonthlyMoney to turn a
    // product, type and month into one package detail.
    private var packageList = ArrayList<ProductListResponse.Package>()//产品明细列表
    private var packageType: Int = 0  //套餐
    // 0 means no month is chosen; initMonths resets it whenever a new month list is shown.
    private var month: Int = 0  //月
    private var depositMoney: Double = 0.0  //押金
    private var rentMoney: Double = 0.0  //租金
    private var currPackage: CurrPackageResponse.CurrPackage? = null
    // Set when exactly one detail matches, or by findMonthlyMoney, and passed to the next screen
    // as "package".
    private var selectPackage: ProductListResponse.Package? = null //选中的套餐
    private var selectPackageType: String? = null //套餐类型

    override fun initData() {
        super.initData()
        setTitleText("套餐变更")
        // The button stays disabled until a selection resolves to a package in refreshPackageView.
        change_package_bottom_btn.isEnabled = false
        AppManager.addOtherRemove(this)
    }

    override fun initView() {
        super.initView()
        // The area code arrives in the launching bundle under "code", is exposed through
        // getAreacode, and is forwarded to the next screen.
        areaCode = deliveryData?.getString("code")
        productAdapter = ProductAdapter(this) {
            deposit_num?.text = "${it.deposit}元"
            // A null deposit becomes 0.0; a non-numeric deposit string would throw
            // NumberFormatException here.
            depositMoney = it.deposit?.toDouble() ?: 0.0
            selectProductId = it.id
            // false marks a product or type change, so the matching details are filtered again
            // instead of only looking up a month.
            refreshPackageView(false)
        }
        packageAdapter = PackageAdapter(this) {
            packageType = it.packageTypeId
            selectPackageType = it.packageTypeName
            refreshPackageView(false)

        }
        monthAdapter = MonthAdapter(this) {
            // Month labels are built by initMonths from Int values, so this parse gets a decimal
            // string.
            month = it.month.toInt()
            refreshPackageView(true)
        }
        // Everything the next screen needs is written into receiverData before navigating.
        change_package_bottom_btn?.setOnClickListener {
            receiverData?.putString("code", areaCode)
            receiverData?.putParcelable("curr_package", currPackage)
            receiverData?.putParcelable("package", selectPackage)
            receiverData?.putString("package_type", selectPackageType)
            ActivityNavigator.startChangePackageNext(this, receiverData)

        }
        // Two rows that scroll horizontally; the month list below uses the same layout.
        val manager = GridLayoutManager(this, 2)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        product_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8.0f)))
        product_recycler?.layoutManager = manager
        product_recycler?.adapter = productAdapter
        val packageManager = LinearLayoutManager(this)
        packageManager.orientation = LinearLayoutManager.HORIZONTAL
        package_recycler?.layoutManager = packageManager
        package_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8.0f)))
        package_recycler?.adapter = packageAdapter
        rent_month_recycler?.adapter = monthAdapter
        val monthManager = GridLayoutManager(this, 2)
        monthManager.orientation = LinearLayoutManager.HORIZONTAL
        rent_month_recycler?.layoutManager = monthManager
        rent_month_recycler?.addItemDecoration(SpaceItemDecoration(MyUtils.dip2px(this, 8.0f)))
        // Both requests start together; their results arrive through showProductList and
        // showCurrPackage in either order.
        presenter?.queryAllPackages()
        presenter?.queryCurrPackage()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_change_package_layout
    }

    override fun getAreacode(): String? {
        return areaCode
    }

    override fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage) {
        this.currPackage = currPackage
        curr_package_name?.text = currPackage.packageName
        currPackage.batteryName?.let {
            curr_battery_name?.text = "电池型号 $it"
        }
        // The expiry line is only shown when endDate has text, so a blank date keeps the layout's
        // default text.
        if (!currPackage.endDate.isNullOrBlank()) {
            curr_due_time?.text = "有效期至 ${currPackage.endDate}"
        }
    }

    override fun showProductList(productListInfo: ProductListResponse.ProductListInfo) {
        // Clearing first keeps a repeated response from duplicating details.
        packageList.clear()
        packageList.addAll(productListInfo.packageList)
        productAdapter?.refreshItems(productListInfo.productList)
        packageAdapter?.refreshItems(productListInfo.packageType)
    }

    private fun initMonths(monthList: List<Int>) {
        // Resetting the month stops a choice from an earlier month list from being matched against
        // new details.
        month = 0
        val list = ArrayList<Label>()
        monthList.forEach {
            list.add(Label(false, "$it"))
        }
        monthAdapter?.refreshItems(list)

    }

    /**
     * 根据所选产品、套餐和月份刷新租金显示
     */
    private fun refreshPackageView(isMonthClick: Boolean) {
        // Both a product and a package type must be chosen; until then a click changes nothing on
        // screen.
        if (selectProductId != -1 && packageType != 0) {
            val monthRent: String
            if (isMonthClick) {
                // With month 6 chosen, the rent is the monthlyMoney of the detail whose
                // monthlyType is 6, or "0" if none matches.
                monthRent = if (month > 0) findMonthlyMoney() else "0"
                refreshBottomBtn(true)
                month_rent_num?.text = monthRent
            } else {
                //筛选所选产品和套餐对应的明细
                val currList = packageList.filter {
                    it.productId == selectProductId && packageType == it.packageType
                }
                if (currList.isNotEmpty()) {
                    if (currList.size == 1) {
                        selectPackage = currList[0];
                        // Type 2 always shows a rent of 0 and sets rentMoney to 0.0.
                        if (packageType == 2) {
                            rentMoney = 0.0
                            monthRent = "0"
                        } else {
                            monthRent = selectPackage?.monthlyMoney
                                    ?: selectPackage?.onceMoney ?: "0"
                            rentMoney = monthRent.toDouble()
                        }
                        refreshBottomBtn(true)
                        refreshMonth(false, null)
                        package_rent_num?.text = "${monthRent}元"
                    } else {
                        // distinct keeps a month value from appearing twice when several details
                        // share it; the button stays disabled until a month is picked.
                        refreshMonth(true, currList.map { it.monthlyType }.distinct())
                        refreshBottomBtn(false)
                        monthRent = "0"
                        month_rent_num?.text = "${monthRent}元"
                    }
                } else {
                    monthRent = "0"
                    refreshBottomBtn(false)
                    refreshMonth(false, null)
                    package_rent_num?.text = "${monthRent}元"
                }
            }
            //底部显示租金
            deposit_bottom_rent_num?.text = "${monthRent}元"
        }
    }

    // show=true reveals the month picker and hides the package rent row; show=false does the
    // reverse.
    private fun refreshMonth(show: Boolean, monthList: List<Int>?) {
        if (show) {
            monthList?.let {
                initMonths(it)
            }
            month_rent_layout.visibility = View.VISIBLE
            rent_month_label?.visibility = View.VISIBLE
            package_rent_layout?.visibility = View.GONE
            rent_month_recycler?.visibility = View.VISIBLE
        } else {
            month_rent_layout.visibility = View.GONE
            rent_month_label?.visibility = View.GONE
            package_rent_layout?.visibility = View.VISIBLE
            rent_month_recycler?.visibility = View.GONE
        }
    }

    private fun refreshBottomBtn(clickable: Boolean) {
        // This looks up the same button that initView reaches through the synthetic property.
        val bottomBtn = findViewById<TextView>(R.id.change_package_bottom_btn)
        if (clickable) {
            bottomBtn?.apply {
                isEnabled = true
                setBackgroundResource(R.drawable.btn_40c963_corner_4_background)
                text = "下一步"
                setTextColor(resources.getColor(R.color.white))
            }
        } else {
            bottomBtn?.apply {
                isEnabled = false
                setBackgroundResource(R.drawable.btn_f4f4f4_background)
                text = "请先选择套餐"
                setTextColor(resources.getColor(R.color.color_999))
            }
        }

    }

    /**
     * 查到出符合条件的月租
     */
    private fun findMonthlyMoney(): String {
        // Takes the first detail matching product, type and month; with no match selectPackage
        // becomes null and the rent is "0".
        selectPackage = packageList.firstOrNull {
            selectProductId == it.productId && packageType == it.packageType && month == it.monthlyType
        }
        val monthlyMoney = selectPackage?.monthlyMoney ?: "0"
        rentMoney = monthlyMoney.toDouble()
        return monthlyMoney
    }

    // The presenter gets the app repository plus the main-thread and IO schedulers from RxJava.
    override fun getChildPresent(): ChangePackagePresenter {
        return ChangePackagePresenter(RepositoryProvider.provideAppRepo(),
                AndroidSchedulers.mainThread(),
                Schedulers.io())
    }

}
