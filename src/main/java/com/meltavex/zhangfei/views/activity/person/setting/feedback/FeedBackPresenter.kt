/*
 * Checks the view's message and contact, posts them with the view's token through the repository,
 * and passes the response to checkCode; dealResult then reports success to the view.
 */
package com.meltavex.zhangfei.views.activity.person.setting.feedback

import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.model.BaseResponse
import com.meltavex.zhangfei.views.base.BasePresenter
import io.reactivex.Scheduler

class FeedBackPresenter(repository: AppRepository, main: Scheduler, io: Scheduler)
    : BasePresenter<FeedBackContract.View>(repository, main, io),FeedBackContract.Present {

    override fun doFeedBack() {
        val msg = view?.getMsg()
        // The message is checked first, so with both fields empty only the message error shows;
        // with no view attached, msg is null and the method returns silently.
        if (msg.isNullOrBlank()) {
            view?.showError("请填写意见反馈")
            return
        }
        val contact = view?.getContact()
        if (contact.isNullOrBlank()) {
            view?.showError("请填写联系方式")
            return
        }
        // The contact is sent under the "phone" key.
        val params = HashMap<String,String>().apply {
            put("msg",msg)
            put("phone",contact)
        }
        // subscribeOn runs the request on io and observeOn delivers results on main.
        val disposable = repository.commitFeedBack(view?.getToken(),params)
                .observeOn(mainScheduler)
                .subscribeOn(ioScheduler)
                .subscribe({
                    checkCode(it)
                }, {
                    // Any failure shows the same default error.
                    showDefaultError()
                })
        addDisposable(disposable)
    }

    override fun dealResult(response: BaseResponse<*>) {
        view?.showSuccess()
    }

}
