/*
 * Rent-back screen: on start it asks the presenter for the current package and shows its name,
 * battery and end date, and the button sends the request through doRentBack. The presenter reports
 * outcomes through showDialog, which shows a TipDialog with the tip, message and status.
 */
package com.meltavex.zhangfei.views.activity.person.rent.cancel

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.TipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_cancel_rent_layout.*

/**
 * 申请退租
 */
class CancelRentActivity : BackBaseActivity<CancelRentContract.View, CancelRentPresenter>(), CancelRentContract.View {

    override fun getLayoutID(): Int = R.layout.activity_cancel_rent_layout

    override fun getChildPresent(): CancelRentPresenter =
            CancelRentPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleText("申请退租")
        cancel_rent_btn.setOnClickListener { presenter?.doRentBack() }
        // The package is queried once, when the view is built.
        presenter?.queryCurrPackage()
    }

    override fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage) {
        curr_package_name.text = currPackage.packageName
        // e.g. battery "X" shows as "电池型号 X".
        curr_battery_name.text = "电池型号 ${currPackage.batteryName}"
        curr_due_time.text = "有效期至 ${currPackage.endDate}"
    }

    // The dialog is shown in the activity's fragmentManager under the tag "rentback".
    override fun showDialog(tip: String, msg: String, status: Int, type: Int) {
        TipDialog.MessageDialogBuilder()
                .setTip(tip)
                .setMessage(msg)
                .setStatus(status)
                .create()
                .show(fragmentManager, "rentback")
    }
}
