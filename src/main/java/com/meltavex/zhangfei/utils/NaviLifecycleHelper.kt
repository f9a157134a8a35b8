/*
 * Speaks navigation text and app prompts through one TextToSpeech engine, built on first use and
 * shared by the whole process. speak says text at once when the engine is ready. While the engine
 * is still starting, it keeps only the newest text and says it when the init callback reports
 * success. pause stops the current utterance, and destroy shuts the engine down and resets all
 * state, so the next speak builds a fresh engine.
 */
package com.meltavex.zhangfei.utils

import android.speech.tts.TextToSpeech
import com.amap.api.navi.AMapNaviListener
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
import com.autonavi.tbt.TrafficFacilityInfo
import com.meltavex.zhangfei.application.MyAppliciton
import java.util.Locale

/**
 * 语音播报：朗读导航文字（作为导航监听）和界面的提示语（speak）。
 * TextToSpeech 在第一次朗读时创建；pause 停止当前朗读，destroy 释放它。
 */
object NaviLifecycleHelper : AMapNaviListener {

    /**
     * Built once by speak, and stays set even when its start failed.
     */
    private var tts: TextToSpeech? = null
    /**
     * True only after the init callback reported SUCCESS.
     */
    private var ready = false
    private var pending: String? = null

    fun speak(msg: String?) {
        // Null, empty and whitespace-only text is ignored.
        if (msg.isNullOrBlank()) return
        if (ready) {
            say(msg)
            return
        }
        // The latest text waits until the engine has started.
        pending = msg
        if (tts == null) {
            // Without the application instance no engine is built, and the text just stays
            // pending.
            val context = MyAppliciton.instance ?: return
            tts = TextToSpeech(context) { status ->
                ready = status == TextToSpeech.SUCCESS
                // If the start fails, ready stays false while tts stays set, so later calls only
                // overwrite pending until destroy.
                if (ready) {
                    // The language is set before the pending text is spoken.
                    tts?.language = Locale.CHINESE
                    pending?.let { say(it) }
                }
                // Cleared on both outcomes, so stale text is not replayed later.
                pending = null
            }
        }
    }

    // The three-argument form works on every API level the app supports.
    @Suppress("DEPRECATION")
    private fun say(text: String) {
        // QUEUE_FLUSH drops whatever is being spoken, so the newest instruction wins.
        tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
    }

    fun pause() {
        tts?.stop()
    }

    fun destroy() {
        tts?.shutdown()
        tts = null
        ready = false
        pending = null
    }

    /**
     * Both navigation text callbacks feed the same speak path.
     */
    override fun onGetNavigationText(p0: Int, p1: String?) {
        speak(p1)
    }

    override fun onGetNavigationText(p0: String?) {
        speak(p0)
    }

    /**
     * The remaining listener callbacks do nothing here.
     */
    override fun onInitNaviFailure() {
    }

    override fun onInitNaviSuccess() {
    }

    override fun onStartNavi(type: Int) {
    }

    override fun onTrafficStatusUpdate() {
    }

    override fun onLocationChange(p0: AMapNaviLocation?) {
    }

    override fun onEndEmulatorNavi() {
    }

    override fun onArriveDestination() {
    }

    override fun onCalculateRouteSuccess(p0: IntArray?) {
    }

    override fun onCalculateRouteFailure(errorInfo: Int) {
    }

    override fun onReCalculateRouteForYaw() {
    }

    override fun onReCalculateRouteForTrafficJam() {
    }

    override fun onArrivedWayPoint(p0: Int) {
    }

    override fun onGpsOpenStatus(p0: Boolean) {
    }

    override fun onNaviInfoUpdate(naveinfo: NaviInfo?) {
    }

    override fun onNaviInfoUpdated(p0: AMapNaviInfo?) {
    }

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {
    }

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {
    }

    override fun showCross(p0: AMapNaviCross?) {
    }

    override fun hideCross() {
    }

    override fun showModeCross(p0: AMapModelCross?) {
    }

    override fun hideModeCross() {
    }

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {
    }

    override fun hideLaneInfo() {
    }

    override fun notifyParallelRoad(p0: Int) {
    }

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
    }

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {
    }

    override fun OnUpdateTrafficFacility(p0: TrafficFacilityInfo?) {
    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
    }

    override fun onPlayRing(p0: Int) {
    }
}
