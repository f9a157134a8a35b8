/*
 * Each test signs in and places the emulated device at a fixed spot, with GPS on or off. It then
 * starts the main screen, waits for its map markers and taps views. Started screens are checked
 * only by class name and extras, except ride navigation, which is run and listened to.
 */
package com.meltavex.zhangfei.views.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.amap.api.maps.MapView
import com.amap.api.services.core.LatLonPoint
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.event.NeedRefreshEvent
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.activity.navi.StartNavigationActivity
import kotlinx.android.synthetic.main.activity_main_layout.*
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

/** The main screen, its shops, route and ride navigation, and its scan and person entries. */
@RunWith(RobolectricTestRunner::class)
class MainTest : BackendTestBase() {
    private var controller: ActivityController<MainActivity>? = null
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Granted up front so the main screen reads location without stopping at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        // The main screen is run through to destroy after each test.
        controller?.pause()?.stop()?.destroy()
    }

    /** Signed in as [phone], standing at Tiananmen and moving at 5 m/s. */
    private fun main(phone: String, gps: Boolean = true): MainActivity {
        AppTestSupport.signIn(backend, phone)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
        // The fix comes from the network provider, so a location exists even when GPS is reported
        // off.
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            latitude = 39.91; longitude = 116.397; speed = 5f; time = System.currentTimeMillis()
        })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller!!.get()
        // Markers on the map mean the shop list has loaded.
        AppTestSupport.waitUntil { main.main_map.map.mapScreenMarkers.isNotEmpty() }
        return main
    }

    private fun next(main: MainActivity): Intent {
        var next: Intent? = null
        // also captures the intent while the lambda still returns the Boolean that waitUntil
        // needs.
        AppTestSupport.waitUntil { AppTestSupport.nextIntent(main).also { next = it } != null }
        return next!!
    }

    private fun scan(main: MainActivity): Intent {
        main.main_scan.performClick()
        return next(main)
    }

    @Test
    fun shopsNearbyDetailsRouteRideNavigationAndEntries() {
        val main = main("13800000002")
        val map = main.findViewById<MapView>(R.id.main_map)
        assertEquals(listOf("王府井店", "前门店", "西单店"), map.map.mapScreenMarkers.map { it.title })

        (0 until map.childCount).map { map.getChildAt(it) }.first { it.contentDescription == "王府井店" }.performClick()
        // Clicking the map child described by a shop's name selects that shop. The wait covers
        // name, charge and route together, so the assertions below never read a half-filled card.
        AppTestSupport.waitUntil { main.main_shop_name.text.isNotEmpty() && main.main_shop_charge.text.isNotEmpty() && main.main_shop_route.text.isNotEmpty() }
        assertEquals("王府井店", main.main_shop_name.text.toString())
        assertEquals("北京市东城区王府井大街88号\n营业时间 08:00-22:00", main.main_shop_info.text.toString())
        assertEquals("可借电池3块，可还5块", main.main_shop_charge.text.toString())
        assertEquals("步行802米，约12分钟", main.main_shop_route.text.toString())
        // Selecting a shop also places start and end markers, which are expected in that order
        // with the start and stop icons.
        val ends = map.map.mapScreenMarkers.filter { it.title == "起点" || it.title == "终点" }
        assertEquals(listOf(R.drawable.start, R.drawable.stop), ends.map { it.icon.resourceId })

        main.main_navi.performClick()
        val ride = next(main)
        assertEquals(StartNavigationActivity::class.java.name, ride.component!!.className)
        // The ride targets the selected shop; its latitude must match to within 1e-9.
        assertEquals(39.9149, ride.getParcelableExtra<LatLonPoint>("end_point")!!.latitude, 1e-9)
        // 18 is the simulated 5 m/s expressed in km/h (5 × 3.6).
        assertEquals(18f, ride.getFloatExtra("speed", 0f), 0.01f)
        val navigation = Robolectric.buildActivity(StartNavigationActivity::class.java, ride).setup()
        // Idling lets the navigation screen create its TextToSpeech before the test fetches that
        // instance.
        shadowOf(Looper.getMainLooper()).idle()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The init callback is invoked by hand with SUCCESS.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        // Five minutes of clock let the navigation run to its end, so both the opening sentence
        // and the arrival sentence are spoken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertEquals(listOf("开始导航，全程803米", "到达目的地，本次导航结束"), tts.spokenTextList)
        navigation.pause().stop().destroy()
        // Destroying the navigation screen must shut down its speech engine.
        assertTrue(tts.isShutdown)

        val deposit = scan(main)
        assertEquals("com.meltavex.zhangfei.views.activity.diposit.DipositActivity", deposit.component!!.className)
        // For this user the scan leads to the deposit screen, with city code, city name and type 1
        // as extras.
        assertEquals(listOf("110100", "北京市", 1), listOf(deposit.getStringExtra("code"), deposit.getStringExtra("city"), deposit.getIntExtra("type", 0)))
        main.main_person.performClick()
        val person = next(main)
        assertEquals("com.meltavex.zhangfei.views.activity.person.PersonCenterActivity", person.component!!.className)
        assertEquals("110100", person.getStringExtra("code"))
    }

    @Test
    fun scanGoesByTheUserStatusReloadedOnRefresh() {
        val main = main("13800000001")
        assertEquals("com.meltavex.zhangfei.views.activity.scan.ScanCodeActivity", scan(main).component!!.className)

        AppTestSupport.signIn(backend, "13800000040")
        // With mian_need_refresh set, pausing and resuming makes the screen reload the user signed
        // in just above. The scan then opens the simple auth screen with the city.
        Constants.mian_need_refresh = true
        controller!!.pause().resume()
        val auth = scan(main)
        assertEquals("com.meltavex.zhangfei.views.activity.ocr.simple.SimpleAuthActivity", auth.component!!.className)
        assertEquals("北京市", auth.getStringExtra("city"))

        SPUtils.setValue(SPUtils.TOKEN, "expired")
        // With a token the back end does not accept, a NeedRefreshEvent reload ends with
        // LoginActivity as the next started screen.
        EventBus.getDefault().post(NeedRefreshEvent(true))
        assertEquals("com.meltavex.zhangfei.views.activity.login.LoginActivity", scan(main).component!!.className)
    }

    @Test
    fun gpsOffAsksToSwitchItOn() {
        main("13800000002", gps = false)
        // The latest alert dialog is read, so the GPS prompt must be the last dialog shown.
        assertEquals("请打开GPS连接", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }
}
