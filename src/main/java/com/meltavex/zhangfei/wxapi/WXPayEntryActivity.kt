/*
 * Entry screen for WeChat results. Every intent it gets, whether at launch or later, goes through
 * the SDK handler, which calls onResp. A pay response is posted on the default EventBus with its
 * error code, and the screen then closes.
 */
package com.meltavex.zhangfei.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.meltavex.zhangfei.data.model.event.WxPayEvent
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信支付结果：微信打开此界面，结果以 [WxPayEvent] 发给等待的支付界面
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        handle(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent)
        handle(intent)
    }

    // An intent that is no WeChat answer closes the screen at once.
    private fun handle(intent: Intent?) {
        if (api?.handleIntent(intent, this) != true) finish()
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Responses of any other type are not posted, but they still close the screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WxPayEvent(resp.errCode))
        }
        finish()
    }
}
