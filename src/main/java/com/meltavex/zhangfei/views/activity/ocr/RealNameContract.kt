/*
 * Links the real-name screen and its presenter. The presenter reads card images, face data, the
 * hand-held photo path and form fields through the view's getters. It answers with card details,
 * the upload outcome, city and organization lists, or success.
 */
package com.meltavex.zhangfei.views.activity.ocr

import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.data.model.IdCardResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface RealNameContract {
    interface Present : MvpPresenter<View> {
        fun loadCityAndOrganization()

        /** Needs both card sides recognised and the hand-held photo uploaded. */
        fun submitRealName()

        /** Recognises the side getCardSide() names ("0" front, else back). */
        fun recognizeIdCard()

        fun verifyFace()

        fun uploadHandImage()
    }

    interface View : MvpView {
        fun showCityAndOrganization(cityAndOrganizationInfo: CityAndOrganizationResponse.CityAndOrganizationInfo)

        /**
         * Called once the final submission is accepted.
         */
        fun showAuthSuccess()

        fun getAreaCode(): String?

        fun getAreaName(): String?

        fun getAddress(): String?

        fun getOrganizationDesc(): String?

        fun hasSelectAgreement(): Boolean

        fun getCardSide(): String

        /**
         * JPEG bytes; the front image also serves as the reference face in face comparison.
         */
        fun getFrontImageData(): ByteArray?

        fun getBackImageData(): ByteArray?

        fun getImageBestData(): ByteArray?

        fun getImageEnvData(): ByteArray?

        fun getDelta(): String?

        fun getHandleImagePath(): String?

        fun getOrganization(): CityAndOrganizationResponse.Organization?

        fun showIdCardInfo(idcard: IdCardResponse)

        /**
         * Outcome of uploadHandImage; submitRealName needs a success first.
         */
        fun uploadImageSuccess()

        fun uploadFail()
    }
}
