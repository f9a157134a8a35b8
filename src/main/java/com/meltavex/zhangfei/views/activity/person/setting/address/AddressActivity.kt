/*
 * Lets the user view and edit one saved address. The field starts locked and shows the value
 * stored under the "address" key, if that value is not blank. The button's label decides whether a
 * tap unlocks the field or asks the presenter to submit it. On success, the field is locked again
 * and the new text is saved back under the same key.
 */
package com.meltavex.zhangfei.views.activity.person.setting.address

import android.view.View
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_address_layout.*

class AddressActivity: BackBaseActivity<AddressContract.View, AddressPresenter>(),AddressContract.View{


    // The presenter observes results on the main thread and runs repository work on the io
    // scheduler.
    override fun getChildPresent(): AddressPresenter {
        return AddressPresenter(RepositoryProvider.provideAppRepo(),
                AndroidSchedulers.mainThread(),Schedulers.io())
    }


    override fun initView() {
        super.initView()
        setTitleText("常用地址")
        var address = SPUtils.getValue("address")

        address_edit?.isEnabled = false
        address?.let {
            if(!it.isBlank()){
                address_edit?.setText(it)
            }
        }
        address_btn?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var btnstr = address_btn?.text?.toString()
                // The button label doubles as the mode flag: the label set by initBtn(false) means
                // view mode, so a tap unlocks editing, and any other label (the confirm state)
                // submits.
                if(btnstr == "修改地址"){
                    initBtn(true)
                }else{
                    presenter?.changeAddress()
                }
            }
        })
    }

    private fun initBtn(isChange: Boolean){
        if(isChange){
            address_edit?.isEnabled = true
            address_btn?.setBackgroundResource(R.drawable.btn_40c963_corner_4_background)
            address_btn?.setTextColor(resources.getColor(R.color.white))
            address_btn?.text = "确定"
        }else{
            address_edit?.isEnabled = false
            address_btn?.setBackgroundResource(R.drawable.btn_f4f4f4_background)
            address_btn?.setTextColor(resources.getColor(R.color.color_40C963))
            address_btn?.text = "修改地址"
        }
    }


    override fun showSuccess() {
        showErrorDialog("修改地址成功")
        initBtn(false)
        // The address is stored only after the server confirms, so a failed request leaves the
        // stored value unchanged; null text is stored as an empty string.
        SPUtils.setValue("address",getAddress()?:"")
    }

    override fun getAddress(): String? {
        return address_edit?.text?.toString()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_address_layout
    }
}
