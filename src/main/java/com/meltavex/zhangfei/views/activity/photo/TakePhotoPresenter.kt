/*
 * Builds the photo presenter by forwarding the repository and both schedulers to BasePresenter,
 * and adds the contract's token and upload operations.
 */
package com.meltavex.zhangfei.views.activity.photo

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class TakePhotoPresenter(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
) : BasePresenter<TakePhotoContract.View>(repository, main, io), TakePhotoContract.Present {

    private var qiniuToken: String? = null

    override fun getQiNiuToken() {
        TODO("not implemented")
    }

    override fun uploadImage() {
        TODO("not implemented")
    }
}
