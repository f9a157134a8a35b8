/*
 * Checks the personal centre: the profile it loads, avatar upload from a picked picture, the QR
 * code of the saved identifier, and which menu entries open screens or refuse. person() signs in
 * and waits until both the profile and the stored qr_code value are in place. Every later tap
 * first sleeps past the screen's one-second guard. Back end state is checked over HTTP with the
 * stored token, so a passing test shows that the server kept what the screen sent.
 */
package com.meltavex.zhangfei.views.activity.person

import android.Manifest
import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.BackendTestBase
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.utils.SPUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

/** Person centre and my QR code. */
@RunWith(RobolectricTestRunner::class)
class PersonCenterTest : BackendTestBase() {
    private fun person(phone: String): PersonCenterActivity {
        AppTestSupport.signIn(backend, phone)
        val a = Robolectric.buildActivity(PersonCenterActivity::class.java).setup().get()
        // Waits on two asynchronous results: the name being shown and the qr_code value being
        // saved, which must equal the phone.
        AppTestSupport.waitUntil { text(a, R.id.person_name).isNotEmpty() && SPUtils.getValue("qr_code") == phone }
        return a
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Taps as a user does: the screen ignores taps less than a second apart. */
    private fun tap(a: Activity, id: Int) {
        Thread.sleep(1001)
        a.findViewById<View>(id).performClick()
    }

    private fun tapInDialog(a: Activity, tag: String, id: Int) {
        var dialog: DialogFragment? = null
        // Polls until the tagged dialog fragment has created its view, because its buttons exist
        // only from then on.
        AppTestSupport.waitUntil { dialog = a.fragmentManager.findFragmentByTag(tag) as DialogFragment?; dialog?.view != null }
        dialog!!.view!!.findViewById<View>(id).performClick()
    }

    private fun message() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun next(a: Activity) = AppTestSupport.nextIntent(a)!!

    /**
     * A blocking GET carrying the bearer token saved at sign-in; it returns the raw body bytes.
     */
    private fun get(url: String) = OkHttpClient().newCall(Request.Builder().url(url)
            .header("Authorization", "Bearer " + SPUtils.getValue(SPUtils.TOKEN)).build()).execute().body()!!.bytes()

    /**
     * Reads the avatar from the user info endpoint; it stays null until an upload has been stored.
     */
    private fun avatar() = Gson().fromJson(String(get("http://127.0.0.1:18080/api/user/info")), UserResponse::class.java).data!!.avatar

    @Test
    fun showsProfileUploadsPickedAvatarAndOpensSettings() {
        val a = person("13800000001")
        assertEquals("小张", text(a, R.id.person_name))
        assertEquals("我的积分 120", text(a, R.id.person_score))
        // The battery line is filled by a separate load, so it is waited for on its own.
        AppTestSupport.waitUntil { text(a, R.id.person_center_battery) == "您当前租用电池型号：48V20Ah" }

        // Storage permission is granted before the tap, so choosing the gallery leads straight to
        // the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(a, R.id.person_head)
        // The gallery button lives in the dialog tagged pic.
        tapInDialog(a, "pic", R.id.take_pic_gallery)
        val pick = next(a)
        assertEquals(Intent.ACTION_PICK, pick.action)
        // 3000 bytes counting up and wrapping every 256, so a truncated or altered upload would
        // not match.
        val picture = File(a.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
        // Hands the picker's result back to the screen, as if the user had chosen that file.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        AppTestSupport.waitUntil { avatar() != null }
        assertTrue(avatar()!!.startsWith("http://127.0.0.1:18080/icon_head_"))
        // The avatar the server returns equals the picked file byte for byte.
        assertArrayEquals(picture.readBytes(), get(avatar()!!))

        Thread.sleep(1001)
        a.findViewById<View>(R.id.right_img).performClick()
        assertEquals("com.meltavex.zhangfei.views.activity.person.setting.SettingActivity", next(a).component!!.className)
    }

    @Test
    fun qrCodeScreenDrawsTheSavedIdentifier() {
        val a = person("13800000001")
        tap(a, R.id.person_qrcode)
        // Moves on to the screen the tap started.
        val qr = AppTestSupport.follow(a)!!
        val bitmap = (qr.findViewById<ImageView>(R.id.qrcode_img).drawable as BitmapDrawable).bitmap
        // Copies the bitmap into ARGB ints, with a row stride equal to its width, which is the
        // form RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // ZXing decodes the drawn code back to the phone number that person() saw saved as
        // qr_code.
        assertEquals("13800000001", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun menuPassesWhatItsScreensNeedAndRefusesWhatTheyCannotTake() {
        // On a trial package (type 1): neither renewed nor stored.
        val a = person("13800000061")
        // This trial user is refused a renewal with an alert.
        tap(a, R.id.person_continue_rent)
        assertEquals("当前套餐不支持续租", message())
        tap(a, R.id.person_my_wallet)
        val wallet = next(a)
        // The wallet receives the package type as a string extra, 1 here.
        assertEquals("1", wallet.getStringExtra("package_type"))
        assertEquals("1", wallet.getStringExtra("type"))
        tap(a, R.id.person_my_shop)
        // The shop page URL carries the phone as its identifier parameter.
        assertTrue(next(a).getStringExtra("web_url")!!.contains("identifier=13800000061&"))
        tap(a, R.id.person_my_coupon)
        // The coupon screen is started for a result with request code 10001.
        assertEquals(10001, shadowOf(a).nextStartedActivityForResult.requestCode)
        next(a)
        tap(a, R.id.person_store_layout)
        // Storage is refused for the trial package, just as renewal is.
        assertEquals("当前套餐不支持寄存", message())
        tap(a, R.id.person_invite_friends)
        tapInDialog(a, "share", R.id.dialog_share_qq)
        // The QQ share ends in an alert that reports the failure.
        AppTestSupport.waitUntil { message().startsWith("分享失败--") }

        val other = person("13800000002")
        tap(other, R.id.person_change_package)
        // A disabled user is stopped at an alert, and no screen is started.
        assertEquals("您当前处于禁用状态，无法进行下一步操作", message())
        assertEquals(null, AppTestSupport.nextIntent(other))
    }
}
