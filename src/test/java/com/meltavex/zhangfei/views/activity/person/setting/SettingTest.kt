/*
 * Drives the settings screen and what it opens: the default address, feedback, declaration pages,
 * log out, and the two-step change of phone number followed by a new login. Screens are entered
 * through open(), which clicks an entry, checks which activity the resulting intent names and
 * builds that activity from the same intent so its extras arrive. SMS codes are read from the back
 * end with lastSmsCode(), and user records are read by reflection. user() returns null for a phone
 * the back end no longer holds, which is how the move to a new number is checked.
 */
package com.meltavex.zhangfei.views.activity.person.setting

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.CountTimeUtils
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.activity.login.LoginActivity
import com.meltavex.zhangfei.views.activity.person.setting.address.AddressActivity
import com.meltavex.zhangfei.views.activity.person.setting.feedback.FeedBackActivity
import com.meltavex.zhangfei.views.activity.person.setting.phone.PhoneActivity
import com.meltavex.zhangfei.views.activity.person.setting.phone.change.ChangePhoneActivity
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

/** Settings (address, declarations, feedback, log out) and change phone number. */
@RunWith(RobolectricTestRunner::class)
class SettingTest : BackendTestBase() {
    @Before
    fun setUp() {
        // Clears countdown state before each test, so every send-code button starts idle.
        CountTimeUtils.removeAll()
    }

    private fun settings(phone: String): SettingActivity {
        AppTestSupport.signIn(backend, phone)
        // The phone is stored as well as signed in; the change-phone check screen shows this
        // number, as asserted further down.
        SPUtils.setValue(SPUtils.PHONE, phone)
        return Robolectric.buildActivity(SettingActivity::class.java).setup().get()
    }

    /** Clicks [id] on [from] and opens the screen it starts. */
    private fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T {
        from.findViewById<android.view.View>(id).performClick()
        val intent = AppTestSupport.nextIntent(from)!!
        assertEquals(cls.name, intent.component!!.className)
        // Building from the started intent carries its extras over to the new screen.
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun user(phone: String, field: String): Any? {
        val users = Backend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend) as Map<*, *>
        // Returns null when the phone is not a key, whereas PackageTest's server() fails in that
        // case.
        val user = users[phone] ?: return null
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Sets the text directly instead of typing it key by key.
     */
    private fun type(a: Activity, id: Int, text: String) = a.findViewById<TextView>(id).setText(text)

    @Test
    fun addressIsSavedOnServerAndShownOnReopening() {
        val setting = settings("13800000001")
        val address = open(setting, R.id.setting_address, AddressActivity::class.java)
        val btn = address.findViewById<TextView>(R.id.address_btn)
        btn.performClick()
        // The first tap only unlocks the field for editing.
        assertTrue(address.findViewById<TextView>(R.id.address_edit).isEnabled)
        btn.performClick()
        // Saving an empty address is refused.
        assertEquals("请先填写默认地址", alert())
        type(address, R.id.address_edit, "杭州市西湖区文三路1号")
        btn.performClick()
        // The button's label switches once the save has come back.
        AppTestSupport.waitUntil { btn.text == "修改地址" }
        assertEquals("杭州市西湖区文三路1号", user("13800000001", "address"))
        // Built with no extras, so the address it shows can only come from what the screen loads.
        val again = Robolectric.buildActivity(AddressActivity::class.java).setup().get()
        assertEquals("杭州市西湖区文三路1号", again.findViewById<TextView>(R.id.address_edit).text.toString())
    }

    @Test
    fun feedbackIsStoredThenMainOpens() {
        val feedback = open(settings("13800000002"), R.id.setting_feedback, FeedBackActivity::class.java)
        type(feedback, R.id.feedback_contact, "13800000002")
        feedback.findViewById<TextView>(R.id.feedback_btn_sure).performClick()
        // A contact alone is not enough; the message is required.
        assertEquals("请填写意见反馈", alert())
        type(feedback, R.id.feedback_msg, "扫码后没反应")
        feedback.findViewById<TextView>(R.id.feedback_btn_sure).performClick()
        AppTestSupport.waitUntil { feedback.isFinishing }
        assertEquals(".views.activity.MainActivity", AppTestSupport.nextIntent(feedback)!!.component!!.shortClassName)
        // The back end keeps each piece of feedback as a map of message and phone.
        assertEquals(listOf(mapOf("msg" to "扫码后没反应", "phone" to "13800000002")), user("13800000002", "feedback"))
    }

    @Test
    fun declarationsOpenTheirPagesAndLogOutOpensLogin() {
        val setting = settings("13800000001")
        // Each entry is mapped to the page name that ends its URL.
        val pages = mapOf(R.id.setting_user_agreement to "Agreement", R.id.setting_diposit_declare to "depositexplain",
                R.id.setting_pay_declare to "RechargeExplain", R.id.setting_aboutus to "about")
        for ((id, page) in pages) {
            val declare = open(setting, id, DeclareActivity::class.java)
            // lastLoadedUrl shows the URL the WebView was asked to load.
            assertEquals("https://charging-service.example/explain/$page", shadowOf(declare.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        }
        // Opened with a title in the type extra instead of from the menu, the screen still loads
        // the agreement page.
        val agreement = Robolectric.buildActivity(DeclareActivity::class.java, Intent().putExtra("type", "示例应用用户服务协议")).setup().get()
        assertEquals("https://charging-service.example/explain/Agreement", shadowOf(agreement.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        setting.findViewById<TextView>(R.id.setting_exit).performClick()
        // Logging out clears the token to an empty string.
        assertEquals("", SPUtils.getValue(SPUtils.TOKEN))
        assertEquals(".views.activity.login.LoginActivity", AppTestSupport.nextIntent(setting)!!.component!!.shortClassName)
        assertTrue(setting.isFinishing)
    }

    /** Sends a code from [screen] as the user does, and types the code the back end issued. */
    private fun enterCode(screen: Activity) {
        val send = screen.findViewById<TextView>(R.id.change_phone_btn_send_code)
        send.performClick()
        // A disabled button with a seconds label shows that the countdown began.
        AppTestSupport.waitUntil { !send.isEnabled && send.text.endsWith("s") }
        // The code typed is whichever one the back end issued last.
        type(screen, R.id.change_phone_code, backend.lastSmsCode())
    }

    @Test
    fun changePhoneVerifiesOldBindsNewThenLogsInAgain() {
        val phone = open(settings("13800000002"), R.id.setting_change_phone, PhoneActivity::class.java)
        val check = open(phone, R.id.phone_change_layout, ChangePhoneActivity::class.java)
        // The check step opens with the signed-in number already filled in.
        assertEquals("13800000002", check.findViewById<TextView>(R.id.change_phone_edit).text.toString())
        enterCode(check)
        check.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        var intent: Intent? = null
        // The next intent appears asynchronously, so it is polled for.
        AppTestSupport.waitUntil { intent = AppTestSupport.nextIntent(check); intent != null }
        val bind = Robolectric.buildActivity(ChangePhoneActivity::class.java, intent).setup().get()
        // Built from that intent, the same activity becomes the bind step, as its button label
        // shows.
        assertEquals("确定变更", bind.findViewById<TextView>(R.id.change_phone_btn_next).text)
        type(bind, R.id.change_phone_edit, "13800000002")
        bind.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        // Binding the current number again is refused with an alert.
        assertEquals("不能更改为原手机号", alert())
        type(bind, R.id.change_phone_edit, "13800000012")
        enterCode(bind)
        bind.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        AppTestSupport.waitUntil { bind.isFinishing }
        // Finishing the bind step also finishes the check step.
        assertTrue(check.isFinishing)
        val toLogin = AppTestSupport.nextIntent(bind)!!
        assertEquals(".views.activity.login.LoginActivity", toLogin.component!!.shortClassName)
        assertEquals("", SPUtils.getValue(SPUtils.TOKEN))
        // The record is no longer stored under the old number.
        assertNull(user("13800000002", "phone"))
        // It now sits under the new number, with its balance of 10.0 carried over.
        assertEquals(10.0, user("13800000012", "balance"))

        // Log in again with the new number.
        CountTimeUtils.removeAll()
        // Logs in from the intent the bind step started.
        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        type(login, R.id.login_phone, "13800000012")
        val send = login.findViewById<TextView>(R.id.login_btn_send_code)
        send.performClick()
        AppTestSupport.waitUntil { send.text.endsWith("s") }
        type(login, R.id.login_code, backend.lastSmsCode())
        login.findViewById<TextView>(R.id.login_btn_confirm).performClick()
        // The token is saved once the login succeeds.
        AppTestSupport.waitUntil { SPUtils.getValue(SPUtils.TOKEN) != "" }
        assertEquals(".views.activity.MainActivity", AppTestSupport.nextIntent(login)!!.component!!.shortClassName)
        // The new number replaces the stored phone.
        assertEquals("13800000012", SPUtils.getValue(SPUtils.PHONE))
    }

    @Test
    fun bindingNeedsTheOldNumberVerifiedAndANewCode() {
        settings("13800000001")
        // Type 1 opens the bind step directly and skips the check.
        val bind = Robolectric.buildActivity(ChangePhoneActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        type(bind, R.id.change_phone_edit, "13800000013")
        enterCode(bind)
        bind.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        // Without a verified old number, the server refuses the binding.
        AppTestSupport.waitUntil { alert() == "请先验证原手机号" }
        val check = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        // The check step is given the code issued last, which is the one the bind screen
        // requested.
        type(check, R.id.change_phone_code, backend.lastSmsCode())
        check.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        AppTestSupport.waitUntil { AppTestSupport.nextIntent(check) != null }
        bind.findViewById<TextView>(R.id.change_phone_btn_next).performClick()
        // Reusing that code on the bind step is refused, so each code works only once.
        AppTestSupport.waitUntil { alert() == "验证码错误或已使用" }
        assertFalse(bind.isFinishing)
        // The number stays as it was.
        assertEquals("13800000001", user("13800000001", "phone"))
    }
}
