/*
 * Answer of getMyScores: the total allPoint and one page of detailList, with isEnd marking the
 * last page.
 */
package com.meltavex.zhangfei.data.model

class MyScoreResponse : BaseResponse<MyScoreResponse.MyScoreInfo>() {

    class MyScoreInfo {
        var allPoint: String? = null
        var detailList: MutableList<MyScore>? = null
        var isEnd: Boolean = false
    }

    class MyScore {
        var title: String? = null
        /** Signed, e.g. "+10" or "-5". */
        var point: String? = null
        var createTime: String? = null
    }
}
