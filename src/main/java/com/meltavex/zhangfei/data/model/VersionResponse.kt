/*
 * Answer of checkVersion, which is sent without a token. versionNo keeps its non-null default when
 * the key is absent, while the other fields stay null.
 */
package com.meltavex.zhangfei.data.model

class VersionResponse : BaseResponse<VersionResponse.Version>() {

    class Version {
        /** Compared with the app's version code and used as the version name of the APK. */
        var versionNo: String = ""
        /** UpdateAppService.UPDATE_FORCE_TYPE ("2") is a forced update, UPDATE_NORMAL_TYPE ("1") a normal one. */
        var isForceUpdate: String? = null
        var versionTitle: String? = null
        var versionContent: String? = null
    }
}
