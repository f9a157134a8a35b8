/*
 * Pairs the splash presenter's checkVersion request with the view's showVersion callback.
 * SplashActivity implements View and receives the version result through it.
 */
package com.meltavex.zhangfei.views.activity.splash

import com.meltavex.zhangfei.data.model.VersionResponse
import com.meltavex.zhangfei.views.base.MvpPresenter
import com.meltavex.zhangfei.views.base.MvpView

interface SplashContract {

    interface Present : MvpPresenter<View> {

        /**
         * 升级
         */
        fun checkVersion()
    }

    interface View : MvpView {

        /**
         * 升级展示
         * @param versionModel VersionResponse.Version
         */
        fun showVersion( versionModel: VersionResponse.Version)

    }
}
