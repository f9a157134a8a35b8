/*
 * Presenter for the real-name screen. One call loads cities and organizations; the other validates
 * form fields read from the view and posts them as a string map. Both requests subscribe on the io
 * scheduler, deliver on the main scheduler, send results to checkCode and register their
 * disposables with addDisposable. dealResult tells the two replies apart by response type: a city
 * and organization reply feeds the view, and a user reply signals success.
 */
package com.meltavex.zhangfei.views.activity.ocr.simple

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler
import java.util.HashMap

class SimpleAuthPresenter(
    repository: AppRepository,
    main: Scheduler,
    io: Scheduler
) : BasePresenter<SimpleAuthContract.View>(
    repository,
    main,
    io
),SimpleAuthContract.Present {
    override fun queryCityAndOrganization() {
        val mDisposable = repository.getOrganization(view?.getToken())
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe( {checkCode(it)},{showDefaultError()})
        addDisposable(mDisposable)
    }

    /**
     * Fields are checked in order: name, ID card, city, organization, then address. The first
     * missing one shows its message and returns, so no request is sent.
     */
    override fun doAuth() {
        val realName = view?.getRealName()
        if (realName.isNullOrBlank()) {
            view?.showError("请输入姓名")
            return
        }
        val idCard = view?.getIdCard()
        if (idCard.isNullOrBlank()) {
            view?.showError("请输入身份证")
            return
        }

        val areaCode = view?.getAreaCode()
        if (areaCode.isNullOrBlank()) {
            view?.showError("请选择城市")
            return
        }
        val organization = view?.getOrganization()
        val organizationDesc = view?.getOrganizationDesc()
        if (organization == null) {
            view?.showError("请选择单位")
            return
        }

        val map = HashMap<String,String?>()
        map["RealName"] = realName
        map["IdCard"] = idCard
        map["Organization"] = organization.organizationName
        map["OrganizationId"] = organization.organizationId
        // The description is added only when non-null; an empty string is still sent.
        if (organizationDesc != null) {
            map["OrganizationDesc"] = organizationDesc
        }

        val address = view?.getAddress()
        if (address.isNullOrBlank()) {
            view?.showError("请先输入地址")
            return
        }
        map["Address"] = address
        map["AreaCode"] = areaCode
        map["AreaName"] = view?.getAreaName()


        // The flag is sent as the string "false", so every request asks for non-strict
        // verification.
        map["IsStrict"] = "false"

        // The loading dialog appears only after every check has passed.
        view?.showLoadingDialog()
        val mDisposable = repository.realNameAuth(view?.getToken(), map)
            .observeOn(mainScheduler)
            .subscribeOn(ioScheduler)
            .subscribe( {checkCode(it)},{showDefaultError()})
        addDisposable(mDisposable)
    }

    /**
     * The super call runs first; responses of any other type get no view callback here.
     */
    override fun dealResult(response: BaseResponse<*>) {
        super.dealResult(response)
        when (response) {
            is CityAndOrganizationResponse -> {
                response.data?.let { view?.showCityAndOrganization(it) }
            }
            is UserResponse -> {
                view?.showAuthSuccess()
            }
        }
    }
}
