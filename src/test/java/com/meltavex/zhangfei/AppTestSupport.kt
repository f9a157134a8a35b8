/*
 * Shared helpers for the Robolectric tests, plus a base class that gives each test a fresh back
 * end and reset state. Tests start screens, pump the main looper with waitUntil while requests
 * finish on other threads, and then read the intents those screens started.
 */
package com.meltavex.zhangfei

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.alipay.sdk.app.PayTask
import com.meltavex.zhangfei.utils.SPUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Test helpers: the back-end stand-in on the port of the app's setting, waiting, and following screens. */
object AppTestSupport {
    const val PORT = 18080

    fun startBackend(): Backend = Backend.start(PORT)

    /** Starts logged in as [phone]: the token the back end issued, saved where the login saves it. */
    fun signIn(backend: Backend, phone: String) = SPUtils.setValue(SPUtils.TOKEN, backend.signIn(phone))

    /**
     * Runs the main looper until [done] holds, moving the app's clock on with the real one; requests
     * run on RxJava's io threads meanwhile.
     */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        // The timeout is measured in real time. done is checked before the timeout, so a condition
        // that turns true in the last round still passes. With the default 10000 ms and a 20 ms
        // sleep per round, there are at most about 500 rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The next intent that [from] started, skipping the system's permission requests. */
    fun nextIntent(from: Activity): Intent? {
        while (true) {
            // Each read of nextStartedActivity takes that intent off Robolectric's queue, so both
            // the skipped permission requests and the returned intent are consumed. null means
            // nothing is queued.
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.action != "android.content.pm.action.REQUEST_PERMISSIONS") return intent
        }
    }

    /** The next screen [from] started, created and shown as the platform would. */
    fun follow(from: Activity): Activity? {
        val intent: Intent = nextIntent(from) ?: return null
        // An intent with no component names no screen class, so it is not followed.
        if (intent.component == null) return null
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // The intent is passed to the controller so the new screen sees its extras.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    fun visibleTexts(activity: Activity): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            // An invisible view is skipped together with its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return out
    }
}

/**
 * Each test runs against the back-end stand-in with empty preferences, Alipay answering unpaid and no
 * main-refresh flag left by an earlier test; a subclass's @After runs before the server stops.
 */
abstract class BackendTestBase {
    lateinit var backend: Backend

    @Before
    fun startBackend() {
        // JUnit runs this @Before before any subclass's, so subclasses can already use backend and
        // the cleared preferences.
        backend = AppTestSupport.startBackend()
        SPUtils.clear()
        Constants.mian_need_refresh = false
        PayTask.setAnswer("6001")
    }

    @After
    fun stopBackend() = backend.stop()
}
