/*
 * Robolectric tests of the two real-name screens, the simple form and the one with ID-card scan
 * and hand-held photo, run against the backend fixture while signed in as one fixed phone. Each
 * screen is opened with a city extra, and open waits until the city shows before the test types.
 * pick drives a picker dialog by walking its view tree, and scan plays both sides of the card-scan
 * flow: it builds the scanner from the form's request, writes the card text to the file named by
 * the camera intent, and passes results back in turn. Results are checked on screen and on the
 * backend's stored user, read by reflection.
 */
package com.meltavex.zhangfei.views.activity.ocr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import backend.Backend
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.views.activity.ocr.idcard.IDCardScanActivity
import com.meltavex.zhangfei.views.activity.ocr.simple.SimpleAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Real-name check, the simple form and the one with ID-card scan and hand-held photo. */
@RunWith(RobolectricTestRunner::class)
class RealNameTest : BackendTestBase() {
    private val phone = "13800000002"
    private val idNumber = "330102199001011234"

    @Before
    fun setUp() {
        AppTestSupport.signIn(backend, phone)
        // Cleared so a test can see that only a successful submit sets the refresh flag.
        Constants.mian_need_refresh = false
    }

    private fun <T : Activity> open(cls: Class<T>): T {
        // Both screens read the city from the intent; the wait below proves the screen has bound
        // it.
        val a = Robolectric.buildActivity(cls, Intent().putExtra("city", "杭州市")).setup().get()
        AppTestSupport.waitUntil { text(a, R.id.real_name_city) == "杭州市" }
        return a
    }

    private fun server(field: String): Any? {
        // Reads the backend's private users map keyed by phone, then the named private field of
        // that user; the !! fails the test if the signed-in phone has no entry.
        val user = (Backend::class.java.getDeclaredField("users").apply { isAccessible = true }.get(backend) as Map<*, *>)[phone]!!
        return user.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(user)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun type(a: Activity, id: Int, value: String) = a.findViewById<TextView>(id).setText(value)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    private fun alert(): String? = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    /**
     * Clicking the field opens a dialog; the first NumberPicker found is set to index, then the
     * confirm text is clicked.
     */
    private fun pick(a: Activity, id: Int, index: Int) {
        click(a, id)
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Depth-first search that checks a view before its children and returns the first match,
        // or null when nothing matches.
        fun find(v: View, match: (View) -> Boolean): View? =
            if (match(v)) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).mapNotNull { find(g.getChildAt(it), match) }.firstOrNull() }
        (find(picker) { it is NumberPicker } as NumberPicker).value = index
        find(picker) { it is TextView && it.text == "确定" }!!.performClick()
    }

    /** Taps a card image, and the card-scan screen's camera takes a photo whose bytes are [card]. */
    private fun scan(a: Activity, id: Int, card: String) {
        click(a, id)
        // The form's own request starts the scanner, so the scanner gets the same extras and its
        // answer goes back under that request.
        val request = AppTestSupport.nextIntent(a)!!
        val scanner = Robolectric.buildActivity(IDCardScanActivity::class.java, request).setup().get()
        // The scanner opens the camera with an EXTRA_OUTPUT uri; the text written to that file is
        // what the scanner then reads as the picture.
        val camera = shadowOf(scanner).nextStartedActivity
        File(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeText(card)
        // The camera's OK reaches the scanner first; the scanner's own result code and intent are
        // then handed to the form.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, Intent())
        shadowOf(a).receiveResult(request, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    @Test
    fun simpleFormMakesUserRealNamed() {
        val a = open(SimpleAuthActivity::class.java)
        // With every field empty, the first check is the name.
        click(a, R.id.real_name_bottom_btn_sure)
        assertEquals("请输入姓名", alert())
        type(a, R.id.real_name_text, "李四")
        type(a, R.id.real_idcard, idNumber)
        click(a, R.id.real_name_bottom_btn_sure)
        // Name and ID number pass, so the company is checked next.
        assertEquals("请选择单位", alert())
        // Index 1 on the picker selects the second company in the list.
        pick(a, R.id.real_name_company_text, 1)
        assertEquals("城西外卖站", text(a, R.id.real_name_company_text))
        type(a, R.id.real_name_address, "杭州市西湖路1号")
        click(a, R.id.real_name_bottom_btn_sure)
        AppTestSupport.waitUntil { a.isFinishing }
        assertEquals("李四", server("realName"))
        assertEquals(idNumber, server("idCard"))
        // A successful submit sets the flag that makes the main screen refresh.
        assertEquals(true, Constants.mian_need_refresh)
    }

    @Test
    fun serverRefusesIdNumberNotOf18Characters() {
        val a = open(SimpleAuthActivity::class.java)
        type(a, R.id.real_name_text, "李四")
        // A 14-character number passes the form, but the server refuses it; the screen stays open
        // and the stored real name stays null.
        type(a, R.id.real_idcard, "33010219900101")
        pick(a, R.id.real_name_company_text, 0)
        type(a, R.id.real_name_address, "杭州市西湖路1号")
        click(a, R.id.real_name_bottom_btn_sure)
        AppTestSupport.waitUntil { alert() == "身份证号码应为18位" }
        assertFalse(a.isFinishing)
        assertNull(server("realName"))
    }

    @Test
    fun scannedCardAndHandPhotoMakeUserRealNamed() {
        // Camera and storage permissions are granted first so neither the scan nor the hand-held
        // photo stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = open(RealNameActivity::class.java)
        // The authorisation-failure alert is expected as the screen opens; the scan flow must
        // still work after it.
        AppTestSupport.waitUntil { alert() == "联网授权失败" }
        // The card text holds a name line and the 18-character number, which the screen fills into
        // its name and ID fields.
        scan(a, R.id.real_name_card_front_img, "居民身份证\n姓名 李四\n公民身份号码 $idNumber")
        AppTestSupport.waitUntil { text(a, R.id.real_idcard) == idNumber }
        assertEquals("李四", text(a, R.id.real_name_text))
        scan(a, R.id.real_name_card_back_img, "签发机关 杭州市公安局")
        click(a, R.id.real_name_card_hand_img)
        val capture = AppTestSupport.nextIntent(a)!!
        // The hand-held photo is three bytes written to the capture path; the test then waits for
        // the upload-finished alert.
        File(capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, Intent())
        AppTestSupport.waitUntil { alert() == "上传完毕" }
        pick(a, R.id.real_name_company_text, 0)
        type(a, R.id.real_name_address, "杭州市西湖路1号")
        click(a, R.id.real_name_bottom_btn_sure)
        AppTestSupport.waitUntil { a.isFinishing }
        assertEquals("李四", server("realName"))
        assertEquals(idNumber, server("idCard"))
    }

    @Test
    fun submitWaitsForRecognisedCard() {
        // Only the camera permission is granted; this test never reaches the hand-held photo.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val a = open(RealNameActivity::class.java)
        click(a, R.id.real_name_bottom_btn_sure)
        assertEquals("请扫描身份证正面", alert())
        // Text with no card in it fails recognition, and submit must still ask for the front side.
        scan(a, R.id.real_name_card_front_img, "a photo without a card")
        AppTestSupport.waitUntil { alert() == "身份证识别失败，请重新扫描" }
        click(a, R.id.real_name_bottom_btn_sure)
        assertEquals("请扫描身份证正面", alert())
    }
}
