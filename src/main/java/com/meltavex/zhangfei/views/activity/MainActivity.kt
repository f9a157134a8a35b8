/*
 * Runs the main map screen. A one-shot location fix centers the map and asks the presenter for
 * nearby shops, whose markers carry their shop object. Tapping a marker loads that shop's detail
 * and charge figures and draws a walking route from the fix. The user record, reloaded at start,
 * on refresh events and on a flag at resume, decides where the scan button leads; a tap before the
 * record arrives waits in scanWhenLoaded.
 */
package com.meltavex.zhangfei.views.activity

import android.os.Bundle
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.ChargeDetailInfoResponse
import com.meltavex.zhangfei.data.model.ShopAndChargeResponse
import com.meltavex.zhangfei.data.model.ShopDetailInfoResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.data.model.event.NeedRefreshEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.MyWalkRouteOverlay
import com.meltavex.zhangfei.views.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main_layout.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主界面：定位后在地图上显示附近门店，点门店显示详情和步行路线，可骑行导航；扫码借电和个人中心入口。
 */
class MainActivity : BaseActivity<MainContract.View, MainPresenter>(), MainContract.View,
        AMapLocationListener, AMap.OnMarkerClickListener, RouteSearch.OnRouteSearchListener {

    private var locationClient: AMapLocationClient? = null
    /**
     * Last successful fix; while it is null, marker taps and the navigation button do nothing.
     */
    private var myLocation: AMapLocation? = null
    // 区域编码和城市来自服务器对定位的回答
    private var areaCode: String? = null
    private var city: String? = null
    /**
     * Position of the last tapped shop, used as the navigation end point.
     */
    private var shopPoint: LatLonPoint? = null
    /**
     * The route now drawn, removed before the next one is added.
     */
    private var routeOverlay: MyWalkRouteOverlay? = null
    /**
     * Null while a reload is pending; scan checks this.
     */
    private var userInfo: UserResponse.UserInfo? = null
    /**
     * Set by a scan tap that came before the user loaded; showUser clears it and runs scan again.
     */
    private var scanWhenLoaded = false

    override fun getLayoutID(): Int = R.layout.activity_main_layout

    override fun getChildPresent(): MainPresenter =
            MainPresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map view needs its own onCreate with the saved state before the map is used.
        main_map.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        initGPS()
        main_map.map.setOnMarkerClickListener(this)
        main_navi.setOnClickListener { navigate() }
        main_scan.setOnClickListener { scan() }
        main_person.setOnClickListener {
            // The area code from the shop reply goes along to the person center.
            receiverData?.putString("code", areaCode)
            ActivityNavigator.toPersonCenter(this, receiverData)
        }
        EventBus.getDefault().register(this)
        loadUser()
        locationClient = AMapLocationClient(this)
        // This is a one-shot option, so one start yields a single onLocationChanged call.
        locationClient?.setLocationOption(AMapLocationClientOption().setOnceLocation(true))
        locationClient?.setLocationListener(this)
        locationClient?.startLocation()
    }

    override fun onLocationChanged(location: AMapLocation) {
        if (location.errorCode != 0) {
            // A non-zero error code keeps the previous fix and asks for no shops.
            showError(Constants.Err.LOCAION_FAIL)
            return
        }
        myLocation = location
        main_map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), 15f))
        // areaCode is null on the first request, before any shop reply has supplied one.
        presenter?.getShops(areaCode, location.latitude.toString(), location.longitude.toString())
    }

    override fun showShops(data: ShopAndChargeResponse.Data) {
        areaCode = data.areaCode
        city = data.city
        data.shops?.forEach {
            // The shop object rides on the marker, so onMarkerClick can read it back.
            main_map.map.addMarker(MarkerOptions().position(LatLng(it.latitude, it.longitude)).title(it.name)).`object` = it
        }
    }

    /**
     * 门店标记：查门店详情和充电信息，规划从当前位置走过去的路线
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Returning false leaves a non-shop marker, or a tap before any fix, to the map's default
        // handling.
        val shop = marker.`object` as? ShopAndChargeResponse.Shop ?: return false
        val location = myLocation ?: return false
        shopPoint = LatLonPoint(shop.latitude, shop.longitude)
        presenter?.getShopDetail(shop.identifier)
        // The detail, charge and route requests run in parallel; the route comes back in
        // onWalkRouteSearched.
        val search = RouteSearch(this)
        search.setRouteSearchListener(this)
        search.calculateWalkRouteAsyn(RouteSearch.WalkRouteQuery(
                RouteSearch.FromAndTo(LatLonPoint(location.latitude, location.longitude), shopPoint)))
        return true
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
        val path = result?.paths?.firstOrNull()
        // Only result code 1000 with at least one path is drawn; otherwise the old route stays.
        if (errorCode != 1000 || path == null) return
        routeOverlay?.removeFromMap()
        routeOverlay = MyWalkRouteOverlay(this, main_map.map, path, result.startPos, result.targetPos)
        routeOverlay?.addToMap()
        routeOverlay?.zoomToSpan()
        // Minutes round up: 61 seconds give (61 + 59) / 60 = 2, and 120 seconds also give 2.
        main_shop_route.text = "步行${path.distance.toInt()}米，约${(path.duration + 59) / 60}分钟"
    }

    override fun showShopDetail(detail: ShopDetailInfoResponse.Detail) {
        // The shop panel becomes visible on the first detail reply and is not hidden again here.
        main_shop_layout.visibility = View.VISIBLE
        main_shop_name.text = detail.name
        main_shop_info.text = "${detail.address}\n营业时间 ${detail.businessHours}"
    }

    override fun showChargeDetail(detail: ChargeDetailInfoResponse.Detail) {
        main_shop_charge.text = "可借电池${detail.borrowNum}块，可还${detail.returnNum}块"
    }

    /**
     * 骑行导航到选中的门店；速度是设备当前的速度（km/h），为 0 时导航界面用它的默认速度
     */
    private fun navigate() {
        val location = myLocation ?: return
        receiverData?.putParcelable("start_point", LatLonPoint(location.latitude, location.longitude))
        receiverData?.putParcelable("end_point", shopPoint)
        // Speed arrives in m/s, so 5 m/s becomes 18 km/h.
        receiverData?.putFloat("speed", location.speed * 3.6f)
        ActivityNavigator.toNavigation(this, receiverData)
    }

    /**
     * 按用户状态：实名并交了押金去扫码；没交押金去交押金（没实名的交完再去实名）；交了押金没实名去实名
     */
    private fun scan() {
        val status = userInfo?.status?.toInt()
        // 用户还在读（启动或刷新时），读到后再走
        if (status == null) {
            scanWhenLoaded = true
            return
        }
        // Area code and city are stored before branching, though only the deposit and auth screens
        // receive the bundle.
        receiverData?.putString("code", areaCode)
        receiverData?.putString("city", city)
        when (status) {
            Constants.UserStatus.AUTH_AND_DEPOSIT -> ActivityNavigator.toScan(this)
            Constants.UserStatus.AUTH_BUT_NOT_DEPOSIT, Constants.UserStatus.NOT_AUTH_AND_NOT_DEPOSIT -> {
                // Type is 4 for AUTH_BUT_NOT_DEPOSIT and 1 for NOT_AUTH_AND_NOT_DEPOSIT.
                receiverData?.putInt("type", if (status == Constants.UserStatus.AUTH_BUT_NOT_DEPOSIT) 4 else 1)
                ActivityNavigator.toDeposit(this, receiverData)
            }
            else -> ActivityNavigator.toSimpleAuth(this, receiverData)
        }
    }

    override fun showUser(info: UserResponse.UserInfo) {
        userInfo = info
        if (scanWhenLoaded) {
            scanWhenLoaded = false
            scan()
        }
    }

    /**
     * Runs on the main thread through ThreadMode.MAIN; events with needRefresh false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: NeedRefreshEvent) {
        if (event.needRefresh) {
            loadUser()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each activity lifecycle call is passed on to the map view, which requires it.
        main_map.onResume()
        // The shared flag is cleared before reloading, so it triggers only one reload.
        if (Constants.mian_need_refresh) {
            Constants.mian_need_refresh = false
            loadUser()
        }
    }

    /**
     * 重新读用户；读到之前点扫码要等它
     */
    private fun loadUser() {
        userInfo = null
        presenter?.loadUserInfo()
    }

    override fun onPause() {
        super.onPause()
        main_map.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        main_map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        main_map.onDestroy()
        // Stops the location client and drops the EventBus registration made in initView.
        locationClient?.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
