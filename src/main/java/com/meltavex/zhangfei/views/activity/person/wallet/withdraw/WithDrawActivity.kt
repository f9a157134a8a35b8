/*
 * Withdrawal screen. Its presenter is built on the app repository, doing its work on io threads
 * and delivering results on the main thread. Setup wires the bind, delete and withdraw taps to
 * that presenter and asks for the card list; the presenter answers through the view methods below,
 * which only toggle and fill views.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw

import android.view.View
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.BankCardListResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.TipDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_withdraw_layout.*

class WithDrawActivity : BackBaseActivity<WithdrawContract.View, WithDrawPresenter>(), WithdrawContract.View {

    override fun getLayoutID(): Int = R.layout.activity_withdraw_layout

    override fun getChildPresent(): WithDrawPresenter =
            WithDrawPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleText("提现")
        withdraw_bind_text?.setOnClickListener { ActivityNavigator.toBindBank(this) }
        withdraw_delete_text?.setOnClickListener { presenter?.deleteBankCard() }
        withdraw_btn?.setOnClickListener { presenter?.applyWithDraw() }
        presenter?.queryBankCardList()
    }

    /**
     * Back from the bind screen: the cards may have changed.
     */
    override fun onRestart() {
        super.onRestart()
        presenter?.queryBankCardList()
    }

    override fun refreshBankCard(type: Int, bank: BankCardListResponse.Bank?) {
        // type 0 shows the card row and hides the bind link; any other value does the reverse.
        withdraw_card_layout?.visibility = if (type == 0) View.VISIBLE else View.GONE
        withdraw_bind_text?.visibility = if (type == 0) View.GONE else View.VISIBLE
        // The label is the real name, then 尾号 and the card number's last four characters, so a
        // number ending 4321 shows 尾号4321. A null bank leaves the label as it was.
        bank?.let { withdraw_card_text?.text = "${it.realName} 尾号${it.bankCardNo?.takeLast(4)}" }
    }

    override fun getMoney(): String? = withdraw_money_edit?.text?.toString()

    // Deleting reuses the no-card state: type 1 with no bank hides the card row and brings back
    // the bind link.
    override fun deleteBankSuccess() = refreshBankCard(1, null)

    // setCancel(0) keeps the dialog open until its own button is tapped.
    override fun showDialog() {
        TipDialog.MessageDialogBuilder().setMessage("提现申请已提交").setCancel(0).create()
                .show(fragmentManager, "withdraw")
    }
}
