package com.meltavex.zhangfei.data.model

class MyScoreResponse : BaseResponse<MyScoreResponse.MyScoreInfo>() {

    class MyScoreInfo {
        var allPoint: String? = null
        var detailList: MutableList<MyScore>? = null
        var isEnd: Boolean = false
    }

    class MyScore
}
