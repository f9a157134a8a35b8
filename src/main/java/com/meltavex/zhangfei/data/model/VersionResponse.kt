package com.meltavex.zhangfei.data.model

class VersionResponse : BaseResponse<VersionResponse.Version>() {

    class Version {
        /** Compared with the app's version code and used as the version name of the APK. */
        var versionNo: String = ""
        /** "1" is a forced update (UpdateAppService.checkUpdateStatus). */
        var isForceUpdate: String? = null
        var versionTitle: String? = null
        var versionContent: String? = null
    }
}
