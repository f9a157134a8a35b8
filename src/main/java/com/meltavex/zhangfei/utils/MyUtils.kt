/*
 * Small helpers: a global click throttle, dp-to-pixel conversion, an MD5 request signature and an
 * APK download URL built from a string resource.
 */
package com.meltavex.zhangfei.utils

import android.content.Context
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.WXModel

public object MyUtils {

    private val minClickDelay: Int = 1000
    private var lastClickTime: Long = 0

    fun isClickAllowed(): Boolean {
        var flag = false;
        val curClickTime = System.currentTimeMillis();
        // Example: last click at 1000 ms, now 1800 ms, so 800 < 1000 gives false; lastClickTime
        // still becomes 1800, so rapid taps keep being rejected.
        if ((curClickTime - lastClickTime) >= minClickDelay) {
            flag = true;
        }
        lastClickTime = curClickTime;
        return flag;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dip2px(context: Context, dipValue: Float): Int {
        val scale = context.resources.displayMetrics.density;
        // Adding 0.5 rounds to nearest, e.g. 10 dp at density 2.75 gives 28 px.
        return (dipValue * scale + 0.5f).toInt();
    }


    /**
     * 生成签名：按列表顺序拼接 key=value&，末尾拼接 key=AppKey 后取 MD5
     */
    fun genAppSign(list : List<WXModel>) : String {
        val sb : StringBuilder = StringBuilder();
        // List order matters: the same pairs in another order give a different signature.
        for (param : WXModel in list) {
            sb.append(param.key);
            sb.append("=");
            sb.append(param.value);
            sb.append("&");
        }
        sb.append("key=").append("YOUR_WECHAT_APP_ID");

        return MD5.getMessageDigest(sb.toString().toByteArray());
    }


    fun getDownloadApkUrl(context: Context?, version: String?): String {
        // context must be non-null; a null version is appended as the text "null".
        return context!!.getString(R.string.apk_download_host) + "app_user_" + version + ".apk"
    }

}
