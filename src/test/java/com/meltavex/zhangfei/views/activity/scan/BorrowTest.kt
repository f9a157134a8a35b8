/*
 * Robolectric tests of borrowing a battery through the real screens, run against the backend that
 * BackendTestBase provides. Each case signs a phone in, opens ScanCodeActivity, and enters a code
 * either through CameraPreview.scanned or by typing it on InputBatteryNumActivity. It then polls
 * until the screen finishes, a pay dialog appears or a next intent is started. Steps in one test
 * share the backend's state, so a battery lent in an earlier step stays lent.
 */
package com.meltavex.zhangfei.views.activity.scan

import android.app.Activity
import android.content.Intent
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import backend.BatteryApi
import cn.bertsir.zbar.CameraPreview
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.NaviLifecycleHelper
import com.meltavex.zhangfei.views.activity.scan.input.InputBatteryNumActivity
import com.meltavex.zhangfei.views.widgets.CustomDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowTextToSpeech

/** Borrow a battery by scanning its code or typing its number. */
@RunWith(RobolectricTestRunner::class)
class BorrowTest : BackendTestBase() {
    @Before
    fun setUp() {
        NaviLifecycleHelper.destroy()
    }

    /**
     * Signs the user in before the screen is built, so the screen starts signed in as that phone;
     * setup() takes the activity through create, start and resume.
     */
    private fun scanScreen(phone: String): ScanCodeActivity {
        AppTestSupport.signIn(backend, phone)
        return Robolectric.buildActivity(ScanCodeActivity::class.java).setup().get()
    }

    /**
     * Gives the message of the newest alert dialog shown so far, or null when there is none. An
     * older dialog also counts, so each check relies on its own step showing a fresh dialog.
     */
    private fun lastMessage(): String? =
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Polls until the activity starts another activity, then requires PayActivity, compared by
     * class name; the caller checks the extras.
     */
    private fun payIntent(activity: Activity): Intent {
        var next: Intent? = null
        AppTestSupport.waitUntil { next = AppTestSupport.nextIntent(activity); next != null }
        assertEquals("com.meltavex.zhangfei.views.activity.pay.PayActivity", next!!.component!!.className)
        return next!!
    }

    /**
     * Polls until the fragment tagged "pay" exists and has built its view, since the buttons are
     * searched in that view.
     */
    private fun payDialog(activity: ScanCodeActivity): View {
        var dialog: CustomDialogFragment? = null
        AppTestSupport.waitUntil {
            dialog = activity.supportFragmentManager.findFragmentByTag("pay") as CustomDialogFragment?
            dialog?.view != null
        }
        return dialog!!.view!!
    }

    /**
     * Searches depth first for a TextView whose text equals the given text exactly. It returns
     * performClick's result, which is false when that view has no click listener; the search then
     * goes on with later siblings.
     */
    private fun click(v: View, text: String): Boolean =
        if (v is TextView && v.text.toString() == text) v.performClick()
        else v is ViewGroup && (0 until v.childCount).any { click(v.getChildAt(it), text) }

    @Test
    fun scanningAFreeBatteryBorrowsIt() {
        val activity = scanScreen("13800000061")
        activity.findViewById<View>(R.id.ll_qr).performClick()
        assertEquals("关闭手电筒", activity.findViewById<TextView>(R.id.tv_qr_type).text.toString())
        assertEquals(R.drawable.flash_light,
            shadowOf(activity.findViewById<ImageView>(R.id.iv_qr_light).drawable).createdFromResId)

        // The code is passed with spaces around it, but the order holds it without them, so the
        // spaces are dropped on the way.
        assertTrue(CameraPreview.scanned(" ZF00000000000001 "))
        // The borrow completes only after the backend answers, so the test polls rather than
        // checking at once.
        AppTestSupport.waitUntil { activity.isFinishing }
        assertEquals("借电成功", lastMessage())
        // The speech engine starts; the waiting text is spoken.
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test itself reports SUCCESS to the engine's init listener, and only then expects the
        // success text as the last spoken text.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("借电成功", tts.lastSpokenText)
        assertEquals(listOf("ZF00000000000001"), BatteryApi.orderedBatteries(backend, "13800000061"))
    }

    @Test
    fun scanFailuresAndPayments() {
        // An unknown code: the server's message, and the screen closes.
        var activity = scanScreen("13800000061")
        CameraPreview.scanned("ZF99999999999999")
        AppTestSupport.waitUntil { activity.isFinishing }
        assertEquals("电池编号不存在", lastMessage())

        // No deposit: the pay screen for the deposit.
        activity = scanScreen("13800000002")
        CameraPreview.scanned("ZF00000000000001")
        val deposit = payIntent(activity)
        assertEquals("3", deposit.getStringExtra("type"))
        assertEquals("ZF00000000000001", deposit.getStringExtra("battery_id"))
        assertEquals("99", deposit.getStringExtra("money"))
        assertTrue(activity.isFinishing)

        // An unpaid package: the pay dialog stays on the open screen; "确定" opens the pay screen.
        activity = scanScreen("13800000062")
        CameraPreview.scanned("ZF00000000000001")
        // Unlike the deposit case, the screen must stay open under the dialog.
        val dialog = payDialog(activity)
        assertFalse(activity.isFinishing)
        assertTrue(click(dialog, "确定"))
        val pack = payIntent(activity)
        assertEquals("4", pack.getStringExtra("type"))
        assertEquals("30", pack.getStringExtra("money"))

        // No package at all: the dialog, but nothing to pay yet.
        activity = scanScreen("13800000040")
        CameraPreview.scanned("ZF00000000000001")
        // Here the click on "确定" does respond, yet no intent follows; nextIntent is read at once,
        // not polled.
        assertTrue(click(payDialog(activity), "确定"))
        assertFalse(activity.isFinishing)
        assertNull(AppTestSupport.nextIntent(activity))

        // A battery already lent is refused, before the deposit is asked for.
        activity = scanScreen("13800000061")
        CameraPreview.scanned("ZF00000000000001")
        AppTestSupport.waitUntil { activity.isFinishing }
        // This phone opened the deposit pay screen for this same battery earlier in this test, so
        // the lent message now shows that the lent state wins.
        activity = scanScreen("13800000002")
        CameraPreview.scanned("ZF00000000000001")
        AppTestSupport.waitUntil { activity.isFinishing }
        assertEquals("该电池已借出", lastMessage())
    }

    @Test
    fun typingTheNumberBorrowsAndClosesBothScreens() {
        val scan = scanScreen("13800000061")
        scan.findViewById<View>(R.id.right_txt).performClick()
        // Robolectric only records the started intent, so the test takes it and builds
        // InputBatteryNumActivity from it.
        val next = AppTestSupport.nextIntent(scan)!!
        assertEquals(InputBatteryNumActivity::class.java.name, next.component!!.className)
        val input = Robolectric.buildActivity(InputBatteryNumActivity::class.java, next).setup().get()

        input.findViewById<View>(R.id.input_battery_btn).performClick()
        assertEquals("请输入电池号码", lastMessage())

        input.findViewById<TextView>(R.id.input_battery_edit).text = "ZF00000000000002"
        input.findViewById<View>(R.id.input_battery_btn).performClick()
        // A typed borrow also closes the scan screen underneath, so both screens are awaited.
        AppTestSupport.waitUntil { input.isFinishing && scan.isFinishing }
        assertEquals("借电成功", lastMessage())
        assertEquals(listOf("ZF00000000000002"), BatteryApi.orderedBatteries(backend, "13800000061"))
    }
}
