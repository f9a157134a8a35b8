/*
 * Classifies the active network connection as none, WiFi or other.
 */
package com.meltavex.zhangfei.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * 网络类型：0 无网络，1 WiFi，2 其他（移动网络等）
     */
    @Suppress("DEPRECATION")
    fun getNetworkType(context: Context?): Int {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = manager?.activeNetworkInfo
        // A null context, no active network, or a network not yet connected all give 0.
        if (info == null || !info.isConnected) {
            return 0
        }
        return if (info.type == ConnectivityManager.TYPE_WIFI) 1 else 2
    }
}
