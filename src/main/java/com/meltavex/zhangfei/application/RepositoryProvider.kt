/*
 * Builds the one AppRepository on first request: Retrofit with a Gson converter and an RxJava 2
 * adapter, turned into an AppRestService and handed to AppRepositoryImpl.
 */
package com.meltavex.zhangfei.application

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.AppRepository
import com.meltavex.zhangfei.data.AppRepositoryImpl
import com.meltavex.zhangfei.data.remote.AppRestService
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One repository for the whole app, talking to the back end named by the base_url setting.
 */
object RepositoryProvider {

    /**
     * by lazy is synchronized by default, so concurrent first calls still build one Retrofit; the
     * !! throws if MyAppliciton.onCreate has not set instance yet.
     */
    private val appRepo: AppRepository by lazy {
        // base_url must end with "/", or Retrofit's baseUrl throws while the repository is being
        // built.
        val retrofit = Retrofit.Builder()
                .baseUrl(MyAppliciton.instance!!.getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        AppRepositoryImpl(retrofit.create(AppRestService::class.java))
    }

    fun provideAppRepo(): AppRepository = appRepo
}
