/*
 * Shows the current and the chosen package, asks the server through confirmPackage how much the
 * change costs, and pays that amount from change with applyPayChange. showConfirmInfo stores
 * payMoney and enables the pay button, and showSpecialError disables it. The presenter reads the
 * package id, month and amount back through the getters.
 */
package com.meltavex.zhangfei.views.activity.person.change.confirm

import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.ConfirmPackageResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.ProductListResponse
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_confirm_package_layout.*

/**
 * 套餐变更确认：当前套餐与新套餐，服务器算出的补交金额，用零钱支付
 */
class ConfirmPackageActivity : BackBaseActivity<ConfirmPackageContract.View, ConfirmPackagePresenter>(), ConfirmPackageContract.View {
    // The package picked on the previous screen, read in initView; when none was passed,
    // getPackageId and getMonth return null.
    private var newPackage: ProductListResponse.Package? = null
    // Null until showConfirmInfo runs, so getPayMoney is null before the server has answered.
    private var payMoney: String? = null

    override fun getLayoutID(): Int = R.layout.activity_confirm_package_layout

    override fun getChildPresent(): ConfirmPackagePresenter =
            ConfirmPackagePresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleText("确认变更")
        // When "curr_package" was not passed, the current package rows stay as the layout left
        // them.
        deliveryData?.getParcelable<CurrPackageResponse.CurrPackage>("curr_package")?.let {
            curr_package_name.text = it.packageName
            curr_battery_name.text = "电池型号 ${it.batteryName}"
            curr_due_time.text = "有效期至 ${it.endDate}"
        }
        newPackage = deliveryData?.getParcelable("package")
        // A missing package or month counts as 0 and drops the month suffix: type "A" with
        // monthlyType 3 shows "A 3个月", and with 0 it shows just "A".
        val month = newPackage?.monthlyType ?: 0
        new_package_name.text = "${deliveryData?.getString("package_type")}${if (month > 0) " ${month}个月" else ""}"
        confirm_pay_btn.setOnClickListener { presenter?.applyPayChange() }
        // Starts the confirm request as soon as the views and the click listener are set up.
        presenter?.confirmPackage()
    }

    override fun getPackageId(): String? = newPackage?.id

    override fun getMonth(): String? = newPackage?.monthlyType?.toString()

    override fun getPayMoney(): String? = payMoney

    override fun showConfirmInfo(confirmInfo: ConfirmPackageResponse.ConfirmInfo) {
        payMoney = confirmInfo.payMoney
        confirm_pay_money.text = "${payMoney}元"
        confirm_pay_btn.isEnabled = true
    }

    // Sets Constants.mian_need_refresh before closing the other screens through AppManager, then
    // finishes this one.
    override fun showChangeSuccess() {
        Constants.mian_need_refresh = true
        showToast("套餐变更成功")
        AppManager.finishAllOtherRemoves()
        finish()
    }

    override fun showSpecialError() {
        confirm_pay_btn.isEnabled = false
    }
}
