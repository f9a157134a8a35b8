/*
 * Shows one explanatory web page chosen by the "type" string in the extras it is opened with. The
 * screen title is set to that same string. The activity has no presenter, so all its work happens
 * in initView.
 */
package com.meltavex.zhangfei.views.activity.person.setting

import android.webkit.WebView
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView

class DeclareActivity : BackBaseActivity<MvpView,BasePresenter<MvpView>>(){

    override fun getLayoutID(): Int = R.layout.activity_declare_layout

    /**
     * No presenter is used, because the page is just loaded into the WebView.
     */
    override fun getChildPresent(): BasePresenter<MvpView>? = null

    override fun initView() {
        super.initView()
        var declareType: String? = null
        // If deliveryData is null or has no "type", declareType stays null. The title is then set
        // with null, and no branch below loads a page.
        deliveryData?.let {
            declareType = it.getString("type")
        }
        setTitleText(declareType)
        // Load the page matching the requested declaration type
        when (declareType) {
            "用户协议" ->  findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/Agreement")
            "如何使用优惠券" -> findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/coupon")
            "充值说明" -> findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/RechargeExplain")
            "押金说明" -> findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/depositexplain")
            "关于我们" -> findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/about")
            "积分商城" -> {
                // This page is on a different host from the other explanation pages.
                findViewById<WebView>(R.id.webView)?.loadUrl("https://wx.charging-service.example/shop/index")
            }
            "示例应用用户服务协议" -> {
                // This loads the same agreement page as the first branch, so both type strings
                // reach it.
                findViewById<WebView>(R.id.webView)?.loadUrl("https://charging-service.example/explain/Agreement")
            }
        }
    }
}
