// Stand-in for AMap navigation (com.amap.api.navi): the settings of the navigation view (kept;
// the stand-in view shows none of them).
package com.amap.api.navi

class AMapNaviViewOptions {
    var isSettingMenuEnabled = true
    var isNaviNight = false
    var isReCalculateRouteForYaw = true
    var isReCalculateRouteForTrafficJam = false
    var isTrafficInfoUpdateEnabled = true
    var isCameraInfoUpdateEnabled = true
    var isScreenAlwaysBright = true
    var isTrafficBarEnabled = true
    var isMonitorCameraEnabled = true
    var isLayoutVisible = true
    var zoom = 18
    var tilt = 35
}
