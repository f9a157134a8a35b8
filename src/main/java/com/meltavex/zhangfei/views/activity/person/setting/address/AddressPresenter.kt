package com.meltavex.zhangfei.views.activity.person.setting.address

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class AddressPresenter (repository: AppRepository,
                        main: Scheduler,
                        io: Scheduler) : BasePresenter<AddressContract.View>(repository, main, io), AddressContract.Present {

    override fun changeAddress() {
        val adr = getView()?.getAddress()
        // Null or blank input stops here, so no request is sent.
        if(adr.isNullOrBlank()){
            getView()?.showError("请先填写默认地址")
        }else{
            addDisposable(repo.changeAddress(getView()?.getToken(),
                    adr).observeOn(mainThread).subscribeOn(io)
                    .subscribe({result->
                        checkCode(result)
                    },{
                        // Any stream error shows the generic message and leaves the form in edit
                        // mode.
                        showDefaultError()
                    }))
        }
    }


    /**
     * Only a UserResponse counts as success. Other response types are ignored without feedback.
     */
    override fun dealResult(baseResponse: BaseResponse<*>) {
        when(baseResponse){
            is UserResponse -> {
                getView()?.showSuccess()
            }
        }
    }
}
