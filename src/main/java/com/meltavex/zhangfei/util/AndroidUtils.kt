/*
 * Context extension helpers that convert dp to pixels, read this app's version name and code from
 * its own package info, and produce a device identifier string; they share no state, and each call
 * queries the system afresh.
 */
package com.meltavex.zhangfei.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager

/**
 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives 4.5 +
 * 0.5 = 5.0, so 5.
 */
fun Context.dip2px(dpValue: Float): Int = (dpValue * resources.displayMetrics.density + 0.5f).toInt()

fun Context.getVersionName(): String = packageManager.getPackageInfo(packageName, 0).versionName

fun Context.getVersionCode(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

/**
 * Reads the telephony device id, but always hands back the Wi-Fi MAC address with the colons removed.
 */
@SuppressLint("WifiManagerLeak", "MissingPermission")
fun Context.getDevicesIMEI(): String {
    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    var deviceId = ""
    try {
        if (tm.deviceId.isNullOrBlank())
            deviceId = tm.deviceId
    } catch (e: Exception) {
        // Exceptions and other throwables from the telephony read end up in these two catch
        // blocks, and both return the same colon-free MAC value.
        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        return info.macAddress.replace(":", "")
    } catch (e: Throwable) {
        val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        return info.macAddress.replace(":", "")
    }
    val wifiManager = getSystemService(Context.WIFI_SERVICE) as WifiManager
    val info = wifiManager.connectionInfo
    return info.macAddress.replace(":", "")

}
