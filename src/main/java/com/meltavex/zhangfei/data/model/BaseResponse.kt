/*
 * Generic envelope; Gson reads data as the type argument each subclass fixes, because the subclass
 * keeps it in its superclass signature.
 */
package com.meltavex.zhangfei.data.model

/**
 * Envelope of every back-end answer: status "2000" is success (see BasePresenter.checkCode).
 */
open class BaseResponse<T> {
    var status: String? = null
    var message: String? = null
    var data: T? = null
}
