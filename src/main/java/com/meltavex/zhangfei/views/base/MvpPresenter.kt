/*
 * Contract that binds a presenter to a view of type V and exposes request parameters.
 */
package com.meltavex.zhangfei.views.base

/**
 * 核心接口
 */
interface MvpPresenter<in V : MvpView> {

    fun attachView(mvpView: V)

    fun detachView()

    val params: Map<String,String?>
}
