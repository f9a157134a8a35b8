/*
 * Plain holder: timer is null until a countdown is attached, and count starts at 0.
 */
package com.meltavex.zhangfei.data.model.event

import android.os.CountDownTimer

/** One countdown (CountTimeUtils): its type, the seconds left, and its timer. */
class TimeTaskEvent {
    var type: String? = null
    var count: Long = 0L
    var timer: CountDownTimer? = null
}
