/*
 * Robolectric tests of signing in, run against the backend fixture of BackendTestBase. Before each
 * test every countdown is cleared and the first-run flag is stored, so the splash screen leads to
 * login, or to main once a token is saved. Tests follow the started intents from screen to screen
 * and drive the phone, code and confirm views, reading errors from the latest alert dialog. The
 * SMS code is read back from the backend after the send button is clicked, so a test passes only
 * if the screen really requested a code. tearDown resets the third-party sign-in answer to null so
 * it does not carry into the next test.
 */
package com.meltavex.zhangfei.views.activity.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.activity.splash.SplashActivity
import com.umeng.socialize.UMShareAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Log in with phone and SMS code; bind a phone after a third-party sign-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : BackendTestBase() {
    /**
     * Started screens are compared by the class name in the intent's component.
     */
    private val main = "com.meltavex.zhangfei.views.activity.MainActivity"

    @Before
    fun setUp() {
        // enterPhoneAndCode expects the send button to start counting down and stop being
        // clickable, so no countdown may remain from an earlier test.
        CountTimeUtils.removeAll()
        SPUtils.setValue(SPUtils.HAS_FIRST_RUN, true)
    }

    @After
    fun tearDown() {
        UMShareAPI.setSignInAnswer(null)
    }

    /**
     * Polls until from has started another screen; the !! runs only after waitUntil has returned,
     * when next has been set.
     */
    private fun nextIntent(from: Activity): Intent {
        var next: Intent? = null
        AppTestSupport.waitUntil { next = AppTestSupport.nextIntent(from); next != null }
        return next!!
    }

    /**
     * Same polling as nextIntent, but returns the next screen as an activity the test can drive.
     */
    private fun follow(from: Activity): Activity {
        var next: Activity? = null
        AppTestSupport.waitUntil { next = AppTestSupport.follow(from); next != null }
        return next!!
    }

    private fun splash(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun Activity.text(id: Int): TextView = findViewById(id)

    private fun Activity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    /**
     * Only the most recent alert is compared, so checks that follow one another use different
     * messages to be sure a new dialog appeared.
     */
    private fun waitForDialog(message: String) = AppTestSupport.waitUntil {
        ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString() } == message
    }

    /** Types the phone, asks for a code (the send button counts down) and types the code issued. */
    private fun enterPhoneAndCode(screen: Activity, phone: String): String {
        screen.text(R.id.login_phone).text = phone
        screen.click(R.id.login_btn_send_code)
        // While counting, the label is digits followed by "s", for example "59s"; matches requires
        // the whole label to fit the pattern.
        AppTestSupport.waitUntil { screen.text(R.id.login_btn_send_code).text.matches(Regex("\\d+s")) }
        assertFalse(screen.text(R.id.login_btn_send_code).isClickable)
        // The code is taken from the backend, not from the screen, and is returned so a test can
        // try it again after it has been used.
        screen.text(R.id.login_code).text = backend.lastSmsCode()
        return backend.lastSmsCode()
    }

    @Test
    fun phoneAndCodeLogInThenStartGoesToMain() {
        val login = follow(splash())
        assertTrue(login is LoginActivity)
        // The phone field is still empty here, so asking for a code must raise the invalid-phone
        // error.
        login.click(R.id.login_btn_send_code)
        waitForDialog(Constants.Err.PHONE_INVAILD)

        val code = enterPhoneAndCode(login, "13800000009")
        // A code was issued, but an empty code field must stop the confirm with its own error.
        login.text(R.id.login_code).text = ""
        login.click(R.id.login_btn_confirm)
        waitForDialog(Constants.Err.VERIFY_CODE_NULL)
        // A wrong six-digit code is refused with the backend's message, and the login screen stays
        // open.
        login.text(R.id.login_code).text = "000000"
        login.click(R.id.login_btn_confirm)
        waitForDialog("验证码错误或已使用")
        assertFalse(login.isFinishing)

        login.text(R.id.login_code).text = code
        login.click(R.id.login_btn_confirm)
        // The right code leads to main and finishes the login screen.
        assertEquals(main, nextIntent(login).component!!.className)
        assertTrue(login.isFinishing)
        // The saved token is sent back as a bearer header and must give status "2000", so the
        // token stored is one the backend accepts.
        val token = SPUtils.getValue(SPUtils.TOKEN)
        assertEquals("2000", RepositoryProvider.provideAppRepo().queryUserInfo("Bearer $token").blockingFirst().status)
        assertEquals("13800000009", SPUtils.getValue(SPUtils.PHONE))
        // The signed-in phone is also set as the push alias.
        assertEquals("13800000009", JPushInterface.getAlias())
        // A new splash now goes straight to main, since a token is stored.
        assertEquals(main, nextIntent(splash()).component!!.className)
    }

    @Test
    fun unboundThirdPartyBindsPhoneThenSignsInDirectly() {
        val login = follow(splash())
        // No sign-in answer is set yet, so the WeChat login fails with the third-party query
        // error.
        login.click(R.id.login_wechat)
        waitForDialog(Constants.Err.QUERY_THIRD_LOGIN_FAIL)

        // The answer's uid is not yet bound to any phone, so the next WeChat click opens the bind
        // screen instead of main.
        UMShareAPI.setSignInAnswer(mapOf("uid" to "wx-42", "name" to "微信用户", "iconurl" to "http://127.0.0.1:18080/a.png"))
        login.click(R.id.login_wechat)
        val bind = follow(login)
        assertTrue(bind is BindPhoneActivity)
        assertEquals("请绑定手机号", bind.text(R.id.title_text).text.toString())
        val code = enterPhoneAndCode(bind, "13800000002")
        bind.click(R.id.login_btn_confirm)
        assertEquals(main, nextIntent(bind).component!!.className)
        // Binding finishes both the bind screen and the login screen under it.
        assertTrue(login.isFinishing && bind.isFinishing)
        assertEquals("13800000002", SPUtils.getValue(SPUtils.PHONE))

        // The code is used up; the bound account now signs in without binding.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The code that bound the phone is tried again for a normal login and must be refused.
        again.text(R.id.login_phone).text = "13800000002"
        again.text(R.id.login_code).text = code
        again.click(R.id.login_btn_confirm)
        waitForDialog("验证码错误或已使用")
        // The sign-in answer is still set, and its uid is now bound to 13800000002, so WeChat goes
        // straight to main with no bind screen.
        again.click(R.id.login_btn_clear)
        again.click(R.id.login_wechat)
        assertEquals(main, nextIntent(again).component!!.className)
        assertTrue(again.isFinishing)
    }
}
