/*
 * Shows the user's wallet: the balance, the deposit and an optional second block with remaining
 * days. initView reads the delivered extras, wires the withdraw and recharge buttons, chooses the
 * layout for the category and asks the presenter for data. The presenter answers through
 * showWalletInfo, which fills the texts and stores the balance. Withdraw stays blocked until that
 * answer arrives, because it checks the stored balance.
 */
package com.meltavex.zhangfei.views.activity.person.wallet

import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.ChangeResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.UnderLineLinearLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyWalletActivity : BackBaseActivity<WalletContract.View, WalletPresenter>(), WalletContract.View {

    /**
     * Comes from the "package_type" extra; it is passed on to recharge and decides whether the
     * second block shows.
     */
    private var packageType: String? = null
    /**
     * Stays null until showWalletInfo runs, so an early withdraw tap shows the error dialog.
     */
    private var balance: String? = null
    /**
     * Defaults to 1; the value 2 swaps the deposit row for the second block.
     */
    private var type = 1

    override fun getChildPresent(): WalletPresenter {
        // The repository call runs on the io scheduler and its results are delivered on the main
        // thread.
        return WalletPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_wallet_layout
    }

    override fun initView() {
        super.initView()
        setTitleText("我的钱包")
        setRightText("明细")
        packageType = deliveryData?.getString("package_type")
        findViewById<Button>(R.id.wallet_btn_withdraw)?.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                if (balance.isNullOrBlank()) {
                    showErrorDialog("未获取到零钱信息，请稍后再试")
                } else {
                    // For example, "0.00" gives 0.0 and shows the error, while "12.5" opens
                    // withdraw.
                    if (balance!!.toDouble() > 0) {
                        ActivityNavigator.toWithdraw(this)
                    } else {
                        showErrorDialog("零钱大于0元，才能提现")
                    }
                }
            }
        }
        findViewById<Button>(R.id.wallet_top_up_money)?.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                // Writes into the shared receiverData, which the detail screen later receives as
                // well.
                receiverData?.putString("package_type", packageType)
                receiverData?.putInt("type", type)
                ActivityNavigator.toRecharge(this, receiverData)
            }
        }
        // This runs after the listeners are set, but the recharge click reads type when tapped, so
        // it sends this value. The person centre sends the category as a String, TopUpActivity an Int.
        type = deliveryData?.get("type")?.toString()?.toIntOrNull() ?: 1
        // Shows the second block, hides the deposit row and restyles the block with the image,
        // colour and label set below.
        if (type == 2) {
            findViewById<ConstraintLayout>(R.id.wallet_second_layout)?.visibility = View.VISIBLE
            findViewById<UnderLineLinearLayout>(R.id.wallet_deposit_layout)?.visibility = View.GONE
            findViewById<ImageView>(R.id.wallet_second_money_img)?.setImageResource(R.drawable.wallet_group_sign)
            findViewById<ConstraintLayout>(R.id.wallet_second_layout)?.setBackgroundColor(resources.getColor(R.color.color_4fe5bc))
            findViewById<TextView>(R.id.wallet_second_money_label)?.text = "团签剩余"
        } else {
            val second = findViewById<ConstraintLayout>(R.id.wallet_second_layout)
            // For example, packageType "4" shows the block, while "2" or null hides it.
            if (packageType in listOf("3", "4", "5", "6", "7", "9")) second?.visibility = View.VISIBLE
            else second?.visibility = View.GONE
        }
        // The answer comes back through showWalletInfo.
        presenter?.queryWalletInfo()
        AppManager.addOtherRemove(this)
    }

    override fun showWalletInfo(change: ChangeResponse.Change) {
        // The withdraw click reads this stored value.
        this.balance = change.balance
        findViewById<TextView>(R.id.wallet_left_money)?.text = change.balance
        findViewById<TextView>(R.id.wallet_deposit_num)?.text = change.deposit
        if (type == 2) {
            // With type 2, the remaining days are filled in every time, whatever the package type.
            findViewById<TextView>(R.id.wallet_second_left_time)?.text = change.remainingDays
        } else {
            // The same types as in initView show the block; any other value leaves it as it is.
            if (change.packageType in listOf("3", "4", "5", "6", "7", "9")) {
                val second = findViewById<ConstraintLayout>(R.id.wallet_second_layout)
                second?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.wallet_second_left_time)?.text = change.remainingDays
            }
        }
    }

    override fun onRightClick() {
        // Hands over receiverData, which holds the recharge extras if recharge was tapped earlier.
        ActivityNavigator.toWalletDetail(this, receiverData)
    }
}
