/*
 * Base presenter that holds a nullable view and one CompositeDisposable for Rx subscriptions.
 * checkCode routes each response status to the dealResult or doOtherResult hooks, or to error
 * display. refreshToken fetches a new token and then re-runs a subclass method by name. detachView
 * disposes every tracked subscription and clears the view.
 */
package com.meltavex.zhangfei.views.base

import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePresenter<T : MvpView>(
    protected val repository: AppRepository,
    protected val mainScheduler: Scheduler,
    protected val ioScheduler: Scheduler
) : MvpPresenter<T> {

    /**
     * This is null before attachView and after detachView, and every view call uses ?. so it is
     * skipped then.
     */
    protected var view: T? = null
        private set
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Each read returns a new empty map.
     */
    override val params: Map<String, String?>
        get() = HashMap()

    override fun attachView(mvpView: T) {
        view = mvpView
    }

    override fun detachView() {
        // Once disposed, the composite disposes anything added later at once, so an addDisposable
        // call after detach cancels that request immediately.
        compositeDisposable.dispose()
        compositeDisposable.clear()
        view = null
    }

    fun addDisposable(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    fun checkCode(
        response: BaseResponse<*>, methodName: String = "",
        closeLoading: Boolean = true, isSpecail: Boolean = false
    ) {
        // Responses that arrive with no view attached are dropped.
        if (view == null) return
        when (response.status) {
            Constants.ResponseCode.SUCCESS -> {
                if (closeLoading) {
                    view?.closeLoadingDialog()
                }
                dealResult(response)
            }
            "4001" -> {
                showDefaultError("token已失效，请重新登录")
                view?.goToLogin(false)
            }
            else -> {
                // When isSpecail is set, a non-success status goes to doOtherResult instead of the
                // default message.
                if (isSpecail) {
                    doOtherResult(response)
                } else {
                    showDefaultError(response.message ?: "当前网络不可用，请检查网络设置")
                }
            }
        }
    }

    fun refreshToken(methodName: String) {
        val options: MutableMap<String,String?> = HashMap()
        options["grant_type"] = "refresh_token"
        options["refresh_token"] = view?.getRefreshToken()
        options["client_id"] = "YOUR_CLIENT_ID"
        options["client_secret"] = "YOUR_CLIENT_SECRET"
        // The request runs on ioScheduler and results are observed on mainScheduler, so the view
        // calls below run there.
        val disposable = repository.refreshToken(options)
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe({
                with(it.access_token) {
                    if (!isNullOrBlank()) {
                        view?.setToken(this)
                        // Re-runs the named method after the new token is set. The name must be a
                        // no-argument method declared on the concrete class, because
                        // getDeclaredMethod does not see inherited methods.
                        invokeByName(methodName)
                    } else {
                        showDefaultError(it.message ?: "当前网络不可用，请检查网络设置")
                    }
                }
            }, {
                showDefaultError()
            })
        addDisposable(disposable)
    }


    /**
     * 根据方法名，反射调用子类方法
     */
    private fun invokeByName(name: String) {
        val method = javaClass.getDeclaredMethod(name)
        method.invoke(this)
    }

    open fun doOtherResult(response: BaseResponse<*>) {}

    open fun dealResult(response: BaseResponse<*>) {}

    /**
     * Closes the loading dialog first so it does not stay up behind the error.
     */
    fun showDefaultError(error: String = "当前网络不可用，请检查网络设置") {
        view?.run {
            closeLoadingDialog()
            showError(error)
        }
    }
}
