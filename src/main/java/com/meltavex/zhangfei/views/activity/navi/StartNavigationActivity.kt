/*
 * Runs a turn-by-turn riding route between two points passed in by the caller, shown in an AMap
 * navigation view. initView reads the start point, end point and speed from the delivered bundle,
 * gets the shared AMapNavi instance, and registers this activity and NaviLifecycleHelper as its
 * listeners. When the engine reports onInitNaviSuccess, a ride route is requested;
 * onCalculateRouteSuccess then starts guidance at once. The activity forwards each lifecycle step
 * to the map view and tears down the navigation engine and helper in onDestroy, while onNaviCancel
 * closes the screen.
 */
package com.meltavex.zhangfei.views.activity.navi

import android.os.Bundle
import android.util.Log
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.AMapNaviViewOptions
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.core.LatLonPoint
import com.autonavi.tbt.TrafficFacilityInfo
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.NaviLifecycleHelper
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.BaseActivity
import com.meltavex.zhangfei.views.base.MvpView

/**
 * Serves as both the navigation engine listener and the map view listener, so most callbacks are
 * required overrides with empty bodies.
 */
class StartNavigationActivity : BaseActivity<MvpView, BasePresenter<MvpView>>(),
    AMapNaviListener,
    AMapNaviViewListener {
    /**
     * Returns no presenter, so this screen runs without presenter logic.
     */
    override fun getChildPresent(): Nothing? = null

    override fun getLayoutID(): Int = R.layout.acitivity_navigation_layout
    /**
     * Filled from the "start_point" parcelable in initView and turned into startLatlng there.
     */
    private var startPoint: LatLonPoint? = null
    private var endPoint: LatLonPoint? = null
    /**
     * Emulator speed read from the bundle, where 0 is the default when no "speed" entry exists.
     */
    private var speed: Float? = null

    private var naviManager: AMapNavi? = null
    /**
     * Assigned only when startPoint is non-null; onResume and onInitNaviSuccess read it, so a
     * start point must have been delivered.
     */
    private lateinit var startLatlng: NaviLatLng
    private lateinit var endLatlng: NaviLatLng
    /**
     * These lists are only printed in the onInitNaviSuccess log line.
     */
    private var startList = ArrayList<NaviLatLng>()
    private var endList = ArrayList<NaviLatLng>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mView = findViewById<AMapNaviView>(R.id.navi_view)
        // The AMap map view needs each activity lifecycle step forwarded to it, starting with the
        // saved state here.
        mView?.onCreate(savedInstanceState)
    }

    override fun initData() {
        super.initData()
        val mView = findViewById<AMapNaviView>(R.id.navi_view)
        // Routes view events such as cancel back to this activity.
        mView?.setAMapNaviViewListener(this)
        initAmapNaviViewOptions()
    }

    override fun initView() {
        super.initView()

        val bundle = deliveryData
        startPoint = bundle?.getParcelable("start_point")
        endPoint = bundle?.getParcelable("end_point")
        // Uses 0f as the fallback, and initView later reads that value as "no speed given".
        speed = bundle?.getFloat("speed", 0f)
        startPoint?.let {
            startLatlng = NaviLatLng(it.latitude, it.longitude)
        }
        endPoint?.let {
            endLatlng = NaviLatLng(it.latitude, it.longitude)
        }

        naviManager = AMapNavi.getInstance(this)
        naviManager?.addAMapNaviListener(this)
        // The helper gets the same engine callbacks, and onPause and onDestroy also call it
        // directly.
        naviManager?.addAMapNaviListener(NaviLifecycleHelper)
        // Example: a speed of 0 sets the emulator to 40, while 25.7 is cut by toInt to 25.
        if (speed == 0f) {
            naviManager?.setEmulatorNaviSpeed(40)
        } else {
            naviManager?.setEmulatorNaviSpeed(speed?.toInt() ?: 0)
        }
    }


    override fun onResume() {
        super.onResume()
        val mView = findViewById<AMapNaviView>(R.id.navi_view)
        mView?.onResume()
        // Each resume appends another copy of the endpoints to the logged lists.
        startList.add(startLatlng)
        endList.add(endLatlng)
    }

    override fun onPause() {
        super.onPause()
        val mView = findViewById<AMapNaviView>(R.id.navi_view)
        mView?.onPause()
        NaviLifecycleHelper.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        val mView = findViewById<AMapNaviView>(R.id.navi_view)
        mView?.onDestroy()
        // Navigation is stopped before the shared engine instance is destroyed.
        naviManager?.stopNavi()
        naviManager?.destroy()
        NaviLifecycleHelper.destroy()
    }

    /**
     * 初始化预览页面设置
     */
    private fun initAmapNaviViewOptions() {
        val options = AMapNaviViewOptions()
        options.isSettingMenuEnabled = false
        options.isNaviNight = false
        // Reroutes itself when the rider leaves the route or traffic is jammed, and the matching
        // callbacks below leave that to the engine.
        options.isReCalculateRouteForYaw = true
        options.isReCalculateRouteForTrafficJam = true
        options.isTrafficInfoUpdateEnabled = true
        options.isCameraInfoUpdateEnabled = true
        options.isScreenAlwaysBright = true
        options.isTrafficBarEnabled = false
        options.isMonitorCameraEnabled = true
        options.isLayoutVisible = true
        // Zoom 17 and a 30-degree tilt set the initial close-up, angled camera.
        options.zoom = 17
        options.tilt = 30
        findViewById<AMapNaviView?>(R.id.navi_view)?.viewOptions = options
    }

    override fun onNaviInfoUpdate(naveinfo: NaviInfo?) {
    }

    override fun onCalculateRouteSuccess(p0: IntArray?) {
        // Guidance starts on every successful calculation, and the log line only confirms that the
        // engine holds a path.
        naviManager?.startNavi(1)
        if (naviManager?.naviPath != null) {
            Log.e("nav", "驾车路径规划成功")
        }
    }

    override fun onCalculateRouteFailure(errorInfo: Int) {
        Log.e("nav", "驾车路径规划失败$errorInfo")
    }

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {
    }

    override fun onEndEmulatorNavi() {
        Log.e("nav", "模拟导航停止")
    }

    override fun onArrivedWayPoint(p0: Int) {
    }

    override fun onArriveDestination() {
        Log.e("nav", "到达目的地")
    }

    override fun onPlayRing(p0: Int) {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onGpsOpenStatus(p0: Boolean) {
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
    }

    override fun showCross(p0: AMapNaviCross?) {
    }

    override fun onGetNavigationText(p0: Int, p1: String?) {
    }

    override fun onGetNavigationText(p0: String?) {
    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
    }

    override fun hideCross() {
    }

    override fun onInitNaviFailure() {
    }

    override fun onInitNaviSuccess() {
        // Route planning starts only after the engine reports it is ready, and the result comes
        // back through onCalculateRouteSuccess or onCalculateRouteFailure.
        naviManager?.calculateRideRoute(startLatlng, endLatlng)
        Log.e("TAG", "mStartList  " + startList.toString() + "mEndList" + endList.toString())
        Log.e("nav", "导航创建成功")
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun hideLaneInfo() {
    }

    override fun onNaviInfoUpdated(p0: AMapNaviInfo?) {
    }

    override fun showModeCross(p0: AMapModelCross?) {
    }

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {
    }

    override fun hideModeCross() {
    }

    override fun onLocationChange(p0: AMapNaviLocation?) {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onStartNavi(type: Int) {
        Log.e("nav", "启动导航后回调函数$type")
    }

    override fun notifyParallelRoad(p0: Int) {
    }

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
    }

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {
    }

    override fun OnUpdateTrafficFacility(p0: TrafficFacilityInfo?) {
    }

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {
    }

    override fun onNaviCancel() {
        // When the user cancels in the navigation view, the activity closes, and onDestroy then
        // releases the engine.
        finish()
    }

    override fun onNaviTurnClick() {
    }

    override fun onNaviViewLoaded() {
    }

    override fun onNaviBackClick(): Boolean = false

    override fun onNaviMapMode(p0: Int) {
    }

    override fun onNextRoadClick() {
    }

    override fun onScanViewButtonClick() {
    }

    override fun onLockMap(p0: Boolean) {
    }

    override fun onNaviSetting() {
    }

}
