/*
 * Sends each main-screen request to the repository on the io scheduler and observes it on the main
 * one. dealResult then hands every reply to the view by its type.
 */
package com.meltavex.zhangfei.views.activity

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.ChargeDetailInfoResponse
import com.meltavex.zhangfei.data.model.ShopAndChargeResponse
import com.meltavex.zhangfei.data.model.ShopDetailInfoResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.Scheduler

/**
 * @desc：主界面：附近门店、门店详情和充电信息、用户状态
 */
class MainPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) :
        BasePresenter<MainContract.View>(repository, main, io), MainContract.Present {

    override fun getShops(areaCode: String?, latitude: String, longitude: String) {
        request(repository.getShopInfos(areaCode, latitude, longitude))
    }

    override fun getShopDetail(identifier: String?) {
        // These are two independent requests for the same shop; their replies can arrive in either
        // order and fill separate parts of the panel.
        request(repository.getShopDetailInfo(identifier))
        request(repository.getChargeDetailInfo(identifier))
    }

    override fun loadUserInfo() {
        // The user is requested with the view's token; with no view, the token is null.
        request(repository.queryUserInfo(view?.getToken()))
    }

    private fun request(observable: Observable<out BaseResponse<*>>) {
        // Each subscription is kept through addDisposable, and any stream error shows the default
        // error.
        val disposable = observable.observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }) { showDefaultError() }
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        // A null data field, or a reply of another type, changes nothing.
        when (response) {
            is ShopAndChargeResponse -> response.data?.let { view?.showShops(it) }
            is ShopDetailInfoResponse -> response.data?.let { view?.showShopDetail(it) }
            is ChargeDetailInfoResponse -> response.data?.let { view?.showChargeDetail(it) }
            is UserResponse -> response.data?.let { view?.showUser(it) }
        }
    }
}
