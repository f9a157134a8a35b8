/*
 * Shows the user's stored QR code at full screen brightness: initData reads the "qr_code" value,
 * renders it to a bitmap with QRUtils, puts it in qrcode_img and then raises the window brightness
 * to maximum.
 */
package com.meltavex.zhangfei.views.activity.person.qr

import cn.bertsir.zbar.QRUtils
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView
import kotlinx.android.synthetic.main.activity_qrcode_layout.*

class QRCodeActivity : BackBaseActivity<MvpView, BasePresenter<MvpView>>() {

    override fun getChildPresent(): Nothing? {
        return null
    }

    override fun initData() {
        super.initData()
        setTitleText("我的二维码")

        val code = SPUtils.getValue("qr_code")
        val bitmap = QRUtils.getInstance().createQRCode(code)
        qrcode_img?.setImageBitmap(bitmap)
        setLight(255)
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_qrcode_layout
    }

    private fun setLight(brightness: Int) {//brightness为0-255
        val lp = window.attributes
        // Maps 0–255 onto the window's 0.0–1.0 scale, so 255 gives 1.0 and 128 gives about 0.5.
        lp.screenBrightness = (brightness * (1f / 255f))
        // Assigning the attributes back is what applies the change to the window.
        window.attributes = lp
    }

}
