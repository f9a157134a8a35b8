/*
 * Each test runs the splash screen against a fresh back end with cleared preferences. It then
 * follows the first screen the splash starts or inspects the update dialog it shows. Preferences
 * written by one splash run carry over into the next within the same test, which is how the
 * later-run and ignored-version cases are set up.
 */
package com.meltavex.zhangfei.views.activity

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.activity.splash.SplashActivity
import com.meltavex.zhangfei.views.widgets.CustomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Start, app update, guide. */
@RunWith(RobolectricTestRunner::class)
class StartTest : BackendTestBase() {
    private fun splash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun nextScreen(activity: AppCompatActivity): Intent {
        var next: Intent? = null
        // The intent is kept inside the condition because nextIntent consumes what it returns.
        AppTestSupport.waitUntil {
            next = AppTestSupport.nextIntent(activity)
            next != null
        }
        return next!!
    }

    @Test
    fun firstRunOpensGuideThenLaterRunsGoToMainOrLogin() {
        // Empty preferences count as a first run: the guide opens and HAS_FIRST_RUN is stored as
        // true.
        assertEquals(GuideActivity::class.java.name, nextScreen(splash()).component!!.className)
        assertTrue(SPUtils.getBoolValue(SPUtils.HAS_FIRST_RUN)!!)

        // A later run with no token goes to login. Any stored token, even one the back end never
        // issued, sends it to the main screen.
        assertEquals("com.meltavex.zhangfei.views.activity.login.LoginActivity", nextScreen(splash()).component!!.className)
        SPUtils.setValue(SPUtils.TOKEN, "t")
        assertEquals("com.meltavex.zhangfei.views.activity.MainActivity", nextScreen(splash()).component!!.className)
    }

    private fun updateDialog(activity: AppCompatActivity, tag: String): CustomDialogFragment {
        var dialog: CustomDialogFragment? = null
        AppTestSupport.waitUntil {
            // The fragment is null until it is added and has no view until that view is created,
            // so the wait covers both.
            dialog = activity.supportFragmentManager.findFragmentByTag(tag) as CustomDialogFragment?
            dialog?.view != null
        }
        return dialog!!
    }

    /**
     * Only a TextView's own visibility is checked, not its parents', so texts inside a hidden
     * layout still count.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()

    /**
     * Searches depth-first and clicks the first TextView whose text matches exactly, returning
     * performClick's result; false means there was no match or no listener.
     */
    private fun click(v: View, text: String): Boolean =
        if (v is TextView && v.text.toString() == text) v.performClick()
        else v is ViewGroup && (0 until v.childCount).any { click(v.getChildAt(it), text) }

    @Test
    fun newerVersionShowsDialogAndLaterIsRemembered() {
        backend.publishVersion("3", "1")
        val activity = splash()
        val dialog = updateDialog(activity, "update")
        assertTrue(texts(dialog.view!!).containsAll(listOf("发现新版本 V3", "1. 扫码借电池更快\n2. 修复已知问题", "忽略此版本")))
        // Ticking the ignore box and then tapping 稍后 stores the skipped version 3 and both update
        // flags.
        dialog.view!!.findViewById<View>(R.id.alert_checkbox_btn).performClick()
        assertTrue(click(dialog.view!!, "稍后"))
        assertEquals(3, SPUtils.getIntValue(SPUtils.LAST_VERSION))
        assertTrue(SPUtils.getBoolValue(SPUtils.NEED_UPDATE)!!)
        assertTrue(SPUtils.getBoolValue(SPUtils.SELECT_NEXT_UPDATE)!!)
        // The dialog does not stop the flow: with cleared preferences the splash still goes on to
        // the guide.
        assertEquals(GuideActivity::class.java.name, nextScreen(activity).component!!.className)

        // The ignored version is not offered again: the splash goes straight on.
        val again = splash()
        // The dialog's absence is checked only after the splash has started its next screen.
        nextScreen(again)
        assertTrue(again.supportFragmentManager.findFragmentByTag("update") == null)

        // A forced version ("2") is offered even so, with no ignore box, and only 取消, which leaves the app.
        backend.publishVersion("4", "2")
        val forced = updateDialog(splash(), "update")
        // A forced update hides the whole ignore box, and back presses and outside touches cannot
        // cancel it.
        assertEquals(View.GONE, forced.view!!.findViewById<View>(R.id.alert_checkbox_layout).visibility)
        assertTrue(texts(forced.view!!).contains("取消"))
        assertFalse(forced.isCancelable)
    }

    @Test
    fun nowDownloadsTheApkAndOpensTheInstaller() {
        // Robolectric keeps public folders apart from the storage root; a device has them under it.
        ShadowEnvironment.setExternalStorageDirectory(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        // Granted so the download starts without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        backend.publishVersion("3", "1")
        val activity = splash()
        assertTrue(click(updateDialog(activity, "update").view!!, "立即"))
        // Tapping 立即 brings up a second dialog, tagged download, that reads 正在下载中.
        assertTrue(texts(updateDialog(activity, "download").view!!).contains("正在下载中"))
        // When the download finishes, the splash starts an installer view intent whose content URI
        // comes from the app's file provider.
        val install = nextScreen(activity)
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.meltavex.zhangfei.fileprovider", install.data!!.authority)
    }

    @Test
    fun failedDownloadSaysSo() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        backend.publishVersion("3", "1")
        val activity = splash()
        val dialog = updateDialog(activity, "update")
        // Stopping the back end while the offer is on screen makes the download request fail.
        backend.stop()
        click(dialog.view!!, "立即")
        AppTestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请重新下载" }
    }

    @Test
    fun sameVersionNeedsNoUpdate() {
        // NEED_UPDATE starts as true, so the test shows the check clearing it when no newer
        // version is published.
        SPUtils.setValue(SPUtils.NEED_UPDATE, true)
        val activity = splash()
        nextScreen(activity)
        assertFalse(SPUtils.getBoolValue(SPUtils.NEED_UPDATE)!!)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("update") == null)
    }

    @Test
    fun lastGuidePageGoesToMain() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.guide_viewpager)
        assertEquals(4, pager.adapter!!.count)
        // The first page's image has no click listener, so performClick returns false.
        assertFalse(pager.getChildAt(0).findViewById<View>(R.id.guide_img).performClick())
        pager.currentItem = 3
        // Idling lets the pager lay out page 3 and the neighbouring pages it keeps before the
        // children are read.
        shadowOf(Looper.getMainLooper()).idle()
        // single asserts that, of the pages the pager holds, only the last page's image is
        // clickable.
        val last = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(R.id.guide_img) }
            .single { it.hasOnClickListeners() }
        assertTrue(last.performClick())
        val main = shadowOf(guide).nextStartedActivity
        assertEquals("com.meltavex.zhangfei.views.activity.MainActivity", main.component!!.className)
        // is_goto_main is set to true on the guide's jump to the main screen.
        assertTrue(main.getBooleanExtra("is_goto_main", false))
    }
}
