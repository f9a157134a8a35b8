/*
 * Checks the four values read from the view and stops at the first null or blank one with an error
 * message. It then sends them as a map to the repository and passes the reply to checkCode;
 * dealResult here only reports success to the view.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw.bank

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class BindBankPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<BindBankContract.View>(repository, main, io), BindBankContract.Present {

    override fun bindCard() {
        //姓名 身份证号 银行卡号 手机号
        val realName = view?.getRealName()
        // The checks run in field order, so only the first missing value is reported. If the view
        // is detached, every getter yields null and the method returns silently at this first
        // check.
        if (realName.isNullOrBlank()) {
            view?.showError("请输入正确的姓名")
            return
        }
        val iDCard = view?.getIDCard()
        if (iDCard.isNullOrBlank()) {
            view?.showError("请输入正确的身份证号")
            return
        }
        val bankCard = view?.getBankCard()
        if (bankCard.isNullOrBlank()) {
            view?.showError("请输入正确的卡号")
            return
        }
        val phone = view?.getPhone()
        if (phone.isNullOrBlank()) {
            view?.showError("请输入正确的手机号")
            return
        }
        // Once past the checks, each value is smart-cast to a non-null String, so the map can take
        // them directly.
        val params = HashMap<String, String>()
        params["RealName"] = realName
        params["NumberId"] = iDCard
        params["BankCardNo"] = bankCard
        params["Phone"] = phone
        // The request runs on the io scheduler and its result is delivered on the main one. Any
        // stream error falls back to the generic message rather than a server text.
        val disposable = repository.addBankCard(view?.getToken(), params)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    /**
     * The response body is ignored; only success is signalled.
     */
    override fun dealResult(response: BaseResponse<*>) {
        view?.showSuccess()
    }
}
