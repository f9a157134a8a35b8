/*
 * Runs one-second countdowns keyed by event type and posts the event through EventBus on every
 * tick with the remaining whole seconds, then once more with count 0 when done. The companion maps
 * are shared by all instances: times holds the running event and its timer per type, codeTokens
 * the optional token for it. A start for a type that is already running is ignored, so a type can
 * be restarted only after onFinish or remove drops its entries.
 */
package com.meltavex.zhangfei.utils

import android.os.CountDownTimer
import com.meltavex.zhangfei.data.model.event.TimeTaskEvent
import org.greenrobot.eventbus.EventBus

class CountTimeUtils {

    companion object {
        private val tag = "CountTimeUtils"

        var times : HashMap<String?, TimeTaskEvent> = HashMap()
        var codeTokens : HashMap<String?, String?> = HashMap()

        //注销
        fun remove(key: String) {
            // Cancelling before removal stops further posts for this key.
            times[key]?.let {
                it.timer?.cancel()
            }
            times.remove(key)
            codeTokens.remove(key)
        }

        @JvmStatic
        fun remove(keys : Array<String>) {
            if (!keys.isEmpty()) {
                for (key in keys) {
                    times[key]?.let {
                        it.timer?.cancel()
                    }
                    times.remove(key)
                    codeTokens.remove(key)
                }
            }
        }
        fun removeAll() {
            // The loop only cancels; the maps are cleared afterwards so they are not modified
            // while being iterated.
            for (key in times.keys) {
                times[key]?.let {
                    it.timer?.cancel()
                }
            }
            times.clear()
            codeTokens.clear()
        }
    }


    /**
     * time is in seconds, e.g. 60 gives a 60000 ms timer; each tick posts millisUntilFinished /
     * 1000 floored, so 59500 ms posts 59.
     */
    fun startNormalCountDownTime(time: Long, event: TimeTaskEvent, codeToken: String?) {
        if (!times.containsKey(event.type)) {
            times[event.type] = event
            // A null or blank token is not stored, so codeTokens has no entry for this type.
            if (!codeToken.isNullOrBlank()) {
                codeTokens[event.type] = codeToken
            }
            val mCountDownTimer = object : CountDownTimer(time * 1000, 1000) {

                override fun onFinish() {
                    event.count = 0L
                    EventBus.getDefault().post(event)
                    times.remove(event.type)
                    codeTokens.remove(event.type)
                    LogUtil.log(tag, "onFinish -- 倒计时结束")
                }

                override fun onTick(millisUntilFinished: Long) {
                    event.count = (millisUntilFinished / 1000)
                    EventBus.getDefault().post(event)
                    LogUtil.log(tag, "onTick " + " " + millisUntilFinished / 1000 + "")
                }

            }
            mCountDownTimer.start()
            // The timer is kept on the event so remove and removeAll can cancel it.
            event.timer = mCountDownTimer
        }
    }

}
