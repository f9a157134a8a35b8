/*
 * Publishes the running Application in a static field, so code without a Context, such as
 * RepositoryProvider, can read resources once onCreate has run.
 */
package com.meltavex.zhangfei.application

import android.app.Application

class MyAppliciton : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        /** Set in onCreate, before any activity runs. */
        var instance: MyAppliciton? = null
            private set
    }
}
