/*
 * Bank card binding form. A tap on the bind button asks the presenter to bind, and the presenter
 * reads the four fields through the getters below; on success the screen shows a toast and closes.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw.bank

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bind_bank_layout.*

class BindBankActivity : BackBaseActivity<BindBankContract.View, BindBankPresenter>(), BindBankContract.View {

    override fun getLayoutID(): Int = R.layout.activity_bind_bank_layout

    override fun getChildPresent(): BindBankPresenter =
            BindBankPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun initView() {
        super.initView()
        setTitleText("绑定银行卡")
        bind_bank_btn?.setOnClickListener { presenter?.bindCard() }
    }

    // Each getter returns the field's text exactly as typed, including an empty string; nothing is
    // trimmed or checked here.
    override fun getRealName(): String? = bind_bank_name_edit?.text?.toString()

    override fun getIDCard(): String? = bind_bank_id_edit?.text?.toString()

    override fun getBankCard(): String? = bind_bank_card_edit?.text?.toString()

    override fun getPhone(): String? = bind_bank_phone_edit?.text?.toString()

    /**
     * Back to the withdraw screen, which reloads the cards.
     */
    override fun showSuccess() {
        showToast("绑定成功")
        finish()
    }
}
