/*
 * Splash presenter that asks the repository for the latest version and passes any version payload
 * on to the view.
 */
package com.meltavex.zhangfei.views.activity.splash

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.VersionResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class SplashPresent(
        repository: AppRepository,
        main: Scheduler,
        io: Scheduler
) : BasePresenter<SplashContract.View>(repository, main, io), SplashContract.Present {

    override fun checkVersion() {
        // Work is subscribed on the io scheduler and results arrive on the main one. Each response
        // goes to checkCode with closeLoading off, and the empty error handler means a failed
        // check shows nothing.
        val disposable = repository.checkVersion()
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, closeLoading = false) }, { })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        if (response is VersionResponse) {
            response.data?.let {
                view?.showVersion(it)
            }
        }
    }
}
