/*
 * Loads the user and the current package, and runs the head image upload as a three-step chain:
 * fetch an upload token, put the picked file to Qiniu through UploadManager, then save the
 * resulting URL with updateHeadImage. The token answer and the save answer both arrive in
 * dealResult, which picks the next step by response type, so the chain advances only through that
 * method. Every request's disposable is handed to addDisposable.
 */
package com.meltavex.zhangfei.views.activity.person

import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.MyAppliciton
import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.QiNiuTokenResopnse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import io.reactivex.Scheduler
import java.io.File

class PersonCenterPresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<PersonCenterContract.View>(repository, main, io), PersonCenterContract.Present {

    /** The Qiniu upload host from the settings, over plain http; uploaded files are read back from it by key. */
    private val uploadHost = MyAppliciton.instance!!.getString(R.string.qiniu_upload_host)

    override fun loadUserInfo() {
        repository.queryUserInfo(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, "loadUserInfo") }, { showDefaultError() })
                .let { addDisposable(it) }
    }

    override fun loadCurrPackage() {
        repository.queryCurrPackage(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, "loadCurrPackage") }, { showDefaultError() })
                .let { addDisposable(it) }
    }

    /**
     * Step one of the upload chain, started by the view after a picture is chosen.
     */
    override fun uploadImage() {
        // Without a picked picture it fails with UPLOAD_HEAD_PATH_NULL, before any dialog or
        // request.
        if (view?.getImagePath() == null) {
            showDefaultError(Constants.Err.UPLOAD_HEAD_PATH_NULL)
            return
        }
        view?.showLoadingDialog()
        // The token answer goes through dealResult into upload(); a failed request shows
        // UPLOAD_HEAD_FAIL.
        repository.getQiNiuHeadToken(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, "uploadImage", false) }, { showDefaultError(Constants.Err.UPLOAD_HEAD_FAIL) })
                .let { addDisposable(it) }
    }

    /**
     * Builds an UploadManager fixed to uploadHost without https and puts the file under the view's
     * key. If the view or its path is gone by now, it returns without uploading.
     */
    private fun upload(token: String?) {
        val config = Configuration.Builder().zone(FixedZone(arrayOf(uploadHost))).useHttps(false).build()
        UploadManager(config).put(File(view?.getImagePath() ?: return), view?.getKey(), token, { key, info, _ ->
            if (info.isOK) saveAvatar("http://$uploadHost/$key") else showDefaultError(Constants.Err.UPLOAD_HEAD_FAIL)
        }, null)
    }

    /**
     * Last step of the chain: stores the URL on the server; errors show UPLOAD_HEAD_FAIL.
     */
    private fun saveAvatar(url: String) {
        repository.updateHeadImage(view?.getToken(), url)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, "updateHeadImage") }, { showDefaultError(Constants.Err.UPLOAD_HEAD_FAIL) })
                .let { addDisposable(it) }
    }

    /**
     * Dispatches by response type. Null data on a user or package answer shows nothing, while a
     * token answer passes its data to upload() even when it is null. Every other response, such as
     * the updateHeadImage answer, reports a finished upload.
     */
    override fun dealResult(response: BaseResponse<*>) {
        when (response) {
            is UserResponse -> response.data?.let { view?.showUserInfo(it) }
            is CurrPackageResponse -> response.data?.let { view?.showCurrPackage(it) }
            is QiNiuTokenResopnse -> upload(response.data)
            else -> view?.uploadImageSuccess()
        }
    }
}
