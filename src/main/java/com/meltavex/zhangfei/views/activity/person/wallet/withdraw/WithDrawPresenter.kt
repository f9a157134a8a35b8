/*
 * Drives a wallet withdraw screen by loading the user's bank cards, submitting a withdrawal for
 * the first listed card and deleting that card, each time with a token from the view. Each request
 * shows a loading dialog, runs on the io scheduler, delivers on the main scheduler, sends success
 * to checkCode and failure to showDefaultError, and registers its disposable. dealResult reads the
 * results through three flags: card bound, withdrawal pending and delete result.
 */
package com.meltavex.zhangfei.views.activity.person.wallet.withdraw

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BankCardListResponse
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.HashMap

class WithDrawPresenter constructor(repository: AppRepository,
                                    main: Scheduler,
                                    io: Scheduler)
    : BasePresenter<WithdrawContract.View>(repository, main, io), WithdrawContract.Present {
    /**
     * Id of the first card in the latest non-empty list response; it stays null until such a
     * response arrives.
     */
    private var bankCardId : String? = null
    override fun queryBankCardList() {
        view?.showLoadingDialog()
        val disposable = repository.getBankCardList(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun applyWithDraw() {
        // Checks run in order: amount, then bound card, then card id. Because isBindCard starts
        // false, a call made before any list loads stops at the bind-card toast.
        val money = view?.getMoney()
        val cardId = bankCardId
        if (money.isNullOrBlank()){
            view?.showToast("请输入提现金额")
            return
        }
        if (!isBindCard){
            view?.showToast("请先绑定银行卡")
            return
        }
        if (cardId.isNullOrBlank()){
            // Card id not loaded yet: retry once the bank card list arrives
            isWithdrawPending = true
            return
        }
        val map = HashMap<String, String?>()
        map["money"] = money
        map["bankCardId"] = cardId
        view?.showLoadingDialog()
        val disposable = repository.applyWithdraw(view?.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    // Cleared so that dealResult treats this response as a withdrawal result and
                    // calls showDialog instead of deleteBankSuccess.
                    isDeleteResult = false
                    checkCode(it)
                }, {
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun deleteBankCard() {
        val cardId = bankCardId
        // With no card id, only a toast is shown and no request is made.
        if (cardId.isNullOrBlank()){
            view?.showToast("未获取到银行卡信息")
        }else {
            view?.showLoadingDialog()
            val disposable = repository.deleteBankCard(view?.getToken(), cardId)
                    .observeOn(mainScheduler)
                    .subscribeOn(ioScheduler)
                    .subscribe({
                        isDeleteResult = true
                        checkCode(it)
                    }, {
                        showDefaultError()
                    })
            addDisposable(disposable)
        }
    }

    /**
     * Set when a withdrawal lacks a card id. dealResult consumes it by calling applyWithDraw
     * again, which re-reads the amount from the view.
     */
    private var isWithdrawPending = false
    private var isDeleteResult = false
    override fun dealResult(response: BaseResponse<*>) {
        super.dealResult(response)
        // Only list responses carry card data; every other response is told apart by
        // isDeleteResult alone.
        if (response is BankCardListResponse){
            val bankCardList = response.data?.list
            if (bankCardList.isNullOrEmpty()){
                isBindCard = false
                view?.refreshBankCard(1, null)
            }else{
                isBindCard = true
                // Only index 0 is used. For example, a list of three cards binds the first and
                // ignores the other two.
                bankCardId = bankCardList[0].id.toString()
                view?.refreshBankCard(0, bankCardList[0])
                if (isWithdrawPending){
                    isWithdrawPending = false
                    applyWithDraw()
                }
            }
        }else{
            if (isDeleteResult){
                isDeleteResult = false
                isBindCard = false
                view?.deleteBankSuccess()
            }else{
                view?.showDialog()
            }
        }
    }

    /**
     * True only after a non-empty list response; a successful delete sets it back to false.
     */
    private var isBindCard = false

}
