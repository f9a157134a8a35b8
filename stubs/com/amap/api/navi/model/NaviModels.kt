// Stand-in for AMap navigation (com.amap.api.navi.model): the points, path and progress of a
// navigation. The classes without members are the navigation events this stand-in never has
// (lanes, crossings, cameras, service areas, traffic facilities, aimless mode).
package com.amap.api.navi.model

class NaviLatLng(val latitude: Double, val longitude: Double) {
    override fun toString(): String = "NaviLatLng [mLatitude=$latitude, mLongitude=$longitude]"
}

/** A calculated path: its points and its length in metres. */
class AMapNaviPath(val coordList: List<NaviLatLng>, val allLength: Int)

/** Where the navigation is now. */
class AMapNaviLocation(val coord: NaviLatLng)

/** How far the navigation still has to go, in metres. */
class NaviInfo(val pathRetainDistance: Int)

class AMapNaviInfo
class AMapLaneInfo
class AMapModelCross
class AMapNaviCross
class AMapNaviCameraInfo
class AMapServiceAreaInfo
class AMapNaviTrafficFacilityInfo
class AimLessModeCongestionInfo
class AimLessModeStat
