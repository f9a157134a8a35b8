/*
 * A single test walks the app from the splash screen for about eight seconds of real time. It
 * follows whatever screen the current one starts and prints each screen it reaches. The back end
 * is stopped in the finally block even if a screen throws.
 */
package com.meltavex.zhangfei

import android.app.Activity
import com.meltavex.zhangfei.views.activity.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app the way its host does (README: `mvn -q test -Dtest=AppLauncher`): the back-end
 * stand-in, then SplashActivity under Robolectric; follows each screen it opens and prints that
 * screen's class and visible texts.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun launch() {
        val backend = AppTestSupport.startBackend()
        try {
            var screen: Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            print(screen)
            val end = System.currentTimeMillis() + 8000
            while (System.currentTimeMillis() < end) {
                // A condition that is already true makes waitUntil run one 20 ms idle of the main
                // looper and return, so each turn of the loop lets the current screen make
                // progress.
                AppTestSupport.waitUntil { true }
                // No newly started screen: keep looping on the same one until the eight seconds
                // are up.
                val next = AppTestSupport.follow(screen) ?: continue
                screen = next
                print(screen)
            }
        } finally {
            backend.stop()
        }
    }

    private fun print(screen: Activity) {
        // The looper is idled once first, so pending layout shows up in the texts.
        AppTestSupport.waitUntil { true }
        println("== " + screen.javaClass.name)
        AppTestSupport.visibleTexts(screen).forEach { println("   " + it) }
    }
}
