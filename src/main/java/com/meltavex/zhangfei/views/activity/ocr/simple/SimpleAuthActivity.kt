/*
 * A real-name verification screen. On start it asks the presenter for city and organization lists,
 * and the user picks one of each from a centered option picker. When the confirm button is
 * pressed, the presenter reads the form back through getters. A pick is stored by matching its
 * display name against the loaded lists, so picks work only after showCityAndOrganization has
 * filled them. On success the screen sets a shared refresh flag and closes.
 */
package com.meltavex.zhangfei.views.activity.ocr.simple

import android.view.Gravity
import cn.qqtheme.framework.picker.OptionPicker
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_simple_auth_layout.*

class SimpleAuthActivity: BackBaseActivity<SimpleAuthContract.View, SimpleAuthPresenter>(),SimpleAuthContract.View {


    override fun getChildPresent(): SimpleAuthPresenter {
        return SimpleAuthPresenter(RepositoryProvider.provideAppRepo(),AndroidSchedulers.mainThread(),Schedulers.io())
    }

    //城市集合
    private var mCityList: List<CityAndOrganizationResponse.City>? = null
    //单位集合

    private var mOrganizationList: List<CityAndOrganizationResponse.Organization>? = null

    // Selected city. It comes from the launch city or from the picker and supplies both the area
    // code and the area name sent by doAuth.
    private var mCity: CityAndOrganizationResponse.City? = null
    private var mCurrCity : String? = null
    private var mOrgnization : CityAndOrganizationResponse.Organization? = null






    override fun initView() {
        super.initView()
        setTitleText("实名认证")

        // City name handed in at launch, used to preselect a city once the list arrives; it may be
        // null.
        mCurrCity = deliveryData?.getString("city")

        real_name_city_btn.setOnClickListener {
            with(mCityList) {
                // The list stays null until the query returns, so a tap before that shows an error
                // instead of an empty picker.
                if (this == null) {
                    showErrorDialog("未获取到城市信息")
                }else {
                    val list = map { city -> city.areaName}
                    // Type 0 makes initCityDialog store the pick as the city.
                    initCityDialog(list,0)
                }
            }
        }
        real_name_bottom_jump?.setOnClickListener{
            finish()
        }
        real_name_bottom_btn_sure.setOnClickListener { presenter?.doAuth() }

        real_name_company_text.setOnClickListener {
            with(mOrganizationList) {
                if (this == null) {
                    showErrorDialog("未获取到组织信息")
                }else{
                    val list = map { org -> org.organizationName }
                    // Type 1 makes initCityDialog store the pick as the organization.
                    initCityDialog(list,1)
                }
            }
        }
        // The result arrives asynchronously in showCityAndOrganization, which fills both lists.
        presenter?.queryCityAndOrganization()
    }




    override fun showCityAndOrganization(cityAndOrganizationInfo: CityAndOrganizationResponse.CityAndOrganizationInfo) {
        mCityList = cityAndOrganizationInfo.areas
        mCityList?.let {
            // If the launch city is not in the list, mCity stays null while the label still shows
            // the name, so doAuth rejects the form as having no city.
            mCity = it.firstOrNull { city -> city.areaName == mCurrCity}
            real_name_city?.text = mCurrCity
         }
        mOrganizationList = cityAndOrganizationInfo.organizations
    }

    override fun getRealName(): String? {
        return real_name_text?.text?.toString()
    }

    override fun getIdCard(): String? {
        return real_idcard?.text?.toString()
    }

    override fun getOrganization(): CityAndOrganizationResponse.Organization? {
        return mOrgnization
    }

    override fun getAddress(): String? {
        return real_name_address?.text?.toString()
    }

    override fun getAreaCode(): String? {
        return mCity?.areaId
    }

    override fun getAreaName(): String? {
        return mCity?.areaName
    }

    override fun getOrganizationDesc(): String? {
        return real_name_organization_detail?.text?.toString()
    }

    override fun showAuthSuccess() {
        Constants.mian_need_refresh = true
        finish()
    }

    // The picker only returns a label, so the matching object is found again by name; with
    // duplicate names the first match wins.
    private fun initCityDialog(list: List<String>, type: Int) {
        val picker =  OptionPicker(this,list)
        picker.window.setGravity(Gravity.CENTER)
        picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
            override fun onOptionPicked(index: Int, option: String?) {
                if (type == 0) {
                    real_name_city.text = option
                    mCity = mCityList?.firstOrNull { city1 -> city1.areaName == option }
                } else {
                    real_name_company_text.text = option
                    mOrgnization = mOrganizationList?.firstOrNull { org -> org.organizationName == option }
                }
            }
        })
        picker.show()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_simple_auth_layout
    }
}
