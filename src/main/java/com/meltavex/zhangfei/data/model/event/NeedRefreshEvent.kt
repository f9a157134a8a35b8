package com.meltavex.zhangfei.data.model.event

/** Posted when the person centre must load the user and the package again. */
class NeedRefreshEvent(val needRefresh: Boolean)
