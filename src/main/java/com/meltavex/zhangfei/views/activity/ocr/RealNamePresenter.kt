/*
 * Runs real-name verification as steps whose results are kept in this presenter. Recognising the
 * card front stores the name and ID number, and recognising the back sets backOk. Uploading the
 * hand-held photo fetches a Qiniu token, then stores the key the upload returns. submitRealName
 * checks each part, then sends that state with the view's form fields; face comparison stands
 * apart and only shows its outcome.
 */
package com.meltavex.zhangfei.views.activity.ocr

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.MyAppliciton
import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.data.model.QiNiuTokenResopnse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import io.reactivex.Scheduler
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class RealNamePresenter(repository: AppRepository, main: Scheduler, io: Scheduler) : BasePresenter<RealNameContract.View>(repository, main, io), RealNameContract.Present {

    /**
     * Read from resources when the presenter is built, so the application instance must already
     * exist.
     */
    private val uploadHost = MyAppliciton.instance!!.getString(R.string.qiniu_upload_host)
    /** Name and ID number read from the front side. */
    private var realName: String? = null
    private var idCard: String? = null
    /**
     * Once a back side is recognised, it stays true for this presenter.
     */
    private var backOk = false
    /** Qiniu key of the uploaded hand-held photo. */
    private var handImage: String? = null

    override fun loadCityAndOrganization() {
        addDisposable(repository.getOrganization(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun recognizeIdCard() {
        // Card side "0" sends the front bytes and any other value the back; with no bytes, the
        // call returns before the dialog opens.
        val image = (if (view?.getCardSide() == "0") view?.getFrontImageData() else view?.getBackImageData()) ?: return
        view?.showLoadingDialog()
        addDisposable(repository.checkIdCard(form().addFormDataPart("image", "idcard.jpg", jpeg(image)).build())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    view?.closeLoadingDialog()
                    // A later front scan replaces the stored name and number; any side other than
                    // front or back shows an error and skips showIdCardInfo.
                    when (it.side) {
                        "front" -> { realName = it.name; idCard = it.id_card_number }
                        "back" -> backOk = true
                        else -> { view?.showError("身份证识别失败，请重新扫描"); return@subscribe }
                    }
                    view?.showIdCardInfo(it)
                }, { showDefaultError() }))
    }

    override fun verifyFace() {
        val best = view?.getImageBestData() ?: return
        // A missing delta or image is sent as an empty field or an empty JPEG part, so the form
        // always has four parts.
        val body = form().addFormDataPart("delta", view?.getDelta() ?: "")
                .addFormDataPart("image_best", "best.jpg", jpeg(best))
                .addFormDataPart("image_env", "env.jpg", jpeg(view?.getImageEnvData() ?: ByteArray(0)))
                .addFormDataPart("image_ref1", "idcard.jpg", jpeg(view?.getFrontImageData() ?: ByteArray(0))).build()
        // Confidence at or above threshold counts as a match, e.g. 80 against 75; either message
        // goes through showError.
        addDisposable(repository.checkVerify(body)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ view?.showError(if (it.confidence >= it.threshold) "人脸比对成功" else "人脸比对失败") }, { showDefaultError() }))
    }

    override fun uploadHandImage() {
        // Cleared first, so a failed retry leaves no earlier key for submitRealName.
        handImage = null
        view?.showLoadingDialog()
        // A token request error reports uploadFail rather than the default error, and the token
        // reply reaches upload through dealResult.
        addDisposable(repository.getQiNiuIDToken(view?.getToken())
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it, "uploadHandImage", false) }, { view?.uploadFail() }))
    }

    private fun upload(token: String?) {
        val config = Configuration.Builder().zone(FixedZone(arrayOf(uploadHost))).useHttps(false).build()
        // With no view or path, the upload is not started and no callback reaches the view.
        UploadManager(config).put(File(view?.getHandleImagePath() ?: return), null, token, { _, info, answer ->
            if (info.isOK) {
                // optString gives an empty string when the key field is missing.
                handImage = answer.optString("key")
                view?.uploadImageSuccess()
            } else {
                view?.uploadFail()
            }
        }, null)
    }

    override fun submitRealName() {
        val v = view ?: return
        val organization = v.getOrganization()
        // The first failing check wins; e.g. with both sides scanned but no photo, the message
        // asks for the hand-held photo.
        val error = when {
            realName == null -> "请扫描身份证正面"
            !backOk -> "请扫描身份证反面"
            handImage == null -> "请上传手持身份证照片"
            v.getAreaCode().isNullOrBlank() -> "请选择城市"
            organization == null -> "请选择单位"
            v.getAddress().isNullOrBlank() -> "请先输入地址"
            !v.hasSelectAgreement() -> "请阅读并同意用户服务协议"
            else -> null
        }
        // Testing organization again lets the compiler treat it as non-null below.
        if (error != null || organization == null) {
            v.showError(error)
            return
        }
        val map = HashMap<String, String?>()
        map["RealName"] = realName
        map["IdCard"] = idCard
        map["Organization"] = organization.organizationName
        map["OrganizationId"] = organization.organizationId
        map["OrganizationDesc"] = v.getOrganizationDesc() ?: ""
        map["Address"] = v.getAddress()
        map["AreaCode"] = v.getAreaCode()
        map["AreaName"] = v.getAreaName()
        map["HandImage"] = handImage
        map["IsStrict"] = "true"
        v.showLoadingDialog()
        addDisposable(repository.realNameAuth(v.getToken(), map)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({ checkCode(it) }, { showDefaultError() }))
    }

    override fun dealResult(response: BaseResponse<*>) {
        // A UserResponse here is the answer to submitRealName.
        when (response) {
            is CityAndOrganizationResponse -> response.data?.let { view?.showCityAndOrganization(it) }
            is QiNiuTokenResopnse -> upload(response.data)
            is UserResponse -> view?.showAuthSuccess()
        }
    }

    private fun form() = MultipartBody.Builder().setType(MultipartBody.FORM)

    /**
     * Wraps bytes as an image/jpeg part for the multipart forms built by form().
     */
    private fun jpeg(bytes: ByteArray) = RequestBody.create(MediaType.parse("image/jpeg"), bytes)
}
