/*
 * Hosts a WebFragment for a URL passed in deliveryData, with a title bar that is shown only when a
 * title is supplied.
 */
package com.meltavex.zhangfei.views.activity

import android.view.View
import android.widget.RelativeLayout
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView
import com.meltavex.zhangfei.views.fragment.WebFragment

class WebActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {

    private lateinit var webFragment: WebFragment

    override fun getChildPresent(): Nothing? = null

    override fun initView() {
        super.initView()

        // A missing bundle or key yields an empty URL rather than null.
        val url = deliveryData?.getString("web_url") ?: ""
        webFragment = WebFragment.newInstance(url)

        // 设置标题
        if (deliveryData?.getString("web_title").isNullOrBlank())
            findViewById<RelativeLayout>(R.id.title_layout).visibility = View.GONE
        else setTitleText(deliveryData?.getString("web_title"))

        // Replace puts exactly one fragment in web_content.
        supportFragmentManager.beginTransaction()
            .replace(R.id.web_content, webFragment)
            .commit()
    }

    override fun getLayoutID(): Int = R.layout.activity_web_layout
}
