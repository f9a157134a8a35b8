/*
 * Reads the address from the view and rejects a null or blank one before any request is made.
 * Otherwise it sends the address with the view's token through the repository. The response goes
 * to checkCode, and any stream error produces the default error message.
 */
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
        val adr = view?.getAddress()
        if(adr.isNullOrBlank()){
            view?.showError("请先填写默认地址")
        }else{
            addDisposable(repository.changeAddress(view?.getToken(),
                    adr).observeOn(mainScheduler).subscribeOn(ioScheduler)
                    .subscribe({result->
                        checkCode(result)
                    },{
                        showDefaultError()
                    }))
        }
    }


    /**
     * Only a UserResponse triggers success; other response types are ignored here.
     */
    override fun dealResult(baseResponse: BaseResponse<*>) {
        when(baseResponse){
            is UserResponse -> {
                view?.showSuccess()
            }
        }
    }
}
