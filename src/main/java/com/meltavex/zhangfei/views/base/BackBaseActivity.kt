/*
 * Gives the base activity a title-bar back button: after the base initData runs, tapping the back
 * layout finishes the activity, and setBackImage swaps its icon.
 */
package com.meltavex.zhangfei.views.base

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.meltavex.zhangfei.R

/**
 * 带返回按钮的 Activity 基类
 */
abstract class BackBaseActivity<M : MvpView, T : BasePresenter<M>> : BaseActivity<M, T>() {
    private var userId: String? = null

    override fun initData() {
        super.initData()
        setBackClick()
    }

    fun setBackImage(imgId : Int) {
        (findView(R.id.title_back_img) as ImageView?)?.setImageResource(imgId)
    }

    fun setBackClick() {
        (findView(R.id.title_back_layout) as LinearLayout?)?.setOnClickListener({
            finish()
        })
    }


    private var viewCache: HashMap<Int, View?>? = null
    /**
     * This cache replaces the base one for every base helper that calls findView; a view not found
     * is cached as null and searched again on the next call.
     */
    override fun findView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache?.get(i)
        if (v == null) {
            v = findViewById(i)
            viewCache?.put(i, v)
        }
        return v
    }
    override fun clearViewCache() {
        viewCache?.clear()
    }
}
