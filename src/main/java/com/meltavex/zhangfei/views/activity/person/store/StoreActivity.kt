/*
 * Screen for applying to store against the user's current package. On start it asks the presenter
 * for that package and fills in its name, battery and end date. It lets the user choose a day
 * count from a picker and hands the apply tap to the presenter. The presenter reads the choice
 * back through getDays and answers through showDialog.
 */
package com.meltavex.zhangfei.views.activity.person.store

import android.view.Gravity
import android.widget.RelativeLayout
import android.widget.TextView
import cn.qqtheme.framework.picker.NumberPicker
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.TipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StoreActivity : BackBaseActivity<StoreContract.View, StorePresenter>(), StoreContract.View {

    /**
     * Presenter work uses the shared app repository, with Android's main thread for results and
     * the io pool for requests.
     */
    override fun getChildPresent(): StorePresenter {
        val repository = RepositoryProvider.provideAppRepo()
        val mainScheduler = AndroidSchedulers.mainThread()
        val ioScheduler = Schedulers.io()
        return StorePresenter(repository, mainScheduler, ioScheduler)
    }

    override fun getLayoutID(): Int = R.layout.activity_store_layout


    override fun initData() {
        super.initData()
        setTitleText("寄存")

        presenter?.queryCurrPackage()
    }

    /**
     * Stays null until the user picks a value, so getDays returns null before any pick.
     */
    private var days: String? = null
    private var startDate: String? = null
    override fun initView() {
        super.initView()

        findViewById<RelativeLayout>(R.id.store_select_day_layout)?.setOnClickListener {
            showDayPicker()
        }

        findViewById<TextView>(R.id.store_btn_apply)?.setOnClickListener {
            presenter?.applyStore()
        }

    }

    override fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage) {
        findViewById<TextView>(R.id.curr_package_name)?.text = currPackage.packageName
        findViewById<TextView>(R.id.curr_battery_name)?.text =
                "电池型号 " + currPackage.batteryName
        // A blank end date leaves the due-time text as it was.
        if (!currPackage.endDate.isNullOrBlank()) {
            findViewById<TextView>(R.id.curr_due_time)?.text =
                    "有效期至 " + currPackage.endDate
        }
    }

    override fun getDays(): String? {
        return days
    }

    /**
     * 时间选择器
     */
    private fun showDayPicker() {
        val picker = NumberPicker(this)
        picker.window.setGravity(Gravity.CENTER)
        picker.setWidth(picker.screenWidthPixels/2)
        picker.setCycleDisable(false)
        picker.setDividerVisible(false)
        picker.setOffset(2)
        // Offers whole days from 3 to 30 in steps of 1, starting at 3. Picking 7 sets days to "7"
        // and shows "7天".
        picker.setRange(3, 30, 1)
        picker.setSelectedItem(3)
        picker.setLabel("天")
        picker.setOnNumberPickListener(object : NumberPicker.OnNumberPickListener {
            override fun onNumberPicked(index: Int, item: Number) {
                // Nothing is stored until a number is picked, so opening and dismissing the picker
                // keeps days unchanged.
                days = item.toString()
                findViewById<TextView>(R.id.store_select_day)?.text = item.toString() + "天"
            }
        })
        picker.show()
    }

    override fun showDialog(tip: String, msg: String, status: Int) {
        // Shown through the activity's fragmentManager under the tag "rentback".
        TipDialog.MessageDialogBuilder()
                .setTip(tip)
                .setMessage(msg)
                .setStatus(status)
                .create()
                .show(fragmentManager,"rentback")
    }
}
