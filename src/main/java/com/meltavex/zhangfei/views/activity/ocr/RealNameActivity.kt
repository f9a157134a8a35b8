/*
 * Gathers the data for a real-name verification: both sides of an ID card from a scanner screen, a
 * cropped and compressed hand-held photo from TakePhoto, a city and an organization picked from
 * lists, and face liveness results. The presenter does the network work and reads every input back
 * through this view's getters, then reports through callbacks that fill in text, images and
 * pickers. Captured image bytes and paths are stored in fields before the matching presenter call,
 * and mSide records which capture is in progress. Opening the screen loads the city and
 * organization lists and runs a license check in the background.
 */
package com.meltavex.zhangfei.views.activity.ocr

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.qqtheme.framework.picker.OptionPicker
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.compress.CompressConfig
import com.jph.takephoto.model.CropOptions
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.megvii.livenessdetection.LivenessLicenseManager
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.Constants
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CityAndOrganizationResponse
import com.meltavex.zhangfei.data.model.IdCardResponse
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.ImageUtils
import com.meltavex.zhangfei.utils.LogUtil
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.views.activity.ocr.idcard.IDCardScanActivity
import com.meltavex.zhangfei.views.base.BackBaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.doAsync
import java.io.File

class RealNameActivity : BackBaseActivity<RealNameContract.View, RealNamePresenter>(), TakePhoto.TakeResultListener, InvokeListener, RealNameContract.View {
    /**
     * Kept only when the TakePhoto permission check answers WAIT, so onRequestPermissionsResult
     * can hand it back to PermissionManager and let the pending TakePhoto call go on.
     */
    private var invokeParam: InvokeParam? = null
    /**
     * Built lazily by getTakePhoto(), which also sets cropOptions; read it through that method,
     * not directly.
     */
    private var takePhoto: TakePhoto? = null

    /**
     * 图片裁剪设置
     */
    private var cropOptions: CropOptions? = null

    /**
     * 图片压缩设置
     */
    private var compressConfig: CompressConfig? = null
    //正面
    private var frontImageUrl: String? = null
    //反面
    private var backImageUrl: String? = null
    //手持
    private var handImageUrl: String? = null
    private var picPath: String? = null
    private var picType: Int = 0

    //照片地址
    private var imageUri: Uri? = null
    /**
     * Raw bytes returned by the scanner under the "idcardImg" extra, decoded with BitmapFactory
     * for the preview and handed to the presenter through getFrontImageData().
     */
    private var frontImage: ByteArray? = null
    private var backImage: ByteArray? = null
    /**
     * Filled from the "image_best" and "image_env" entries of the face result map, just before
     * verifyFace().
     */
    private var bestImage: ByteArray? = null
    private var envImage: ByteArray? = null
    /**
     * Face result string taken from the "delta" extra and handed to the presenter through
     * getDelta().
     */
    private var delta: String? = null
    /**
     * City name from the incoming bundle; once the list arrives, the city whose areaName matches
     * it is preselected.
     */
    private var currCity: String? = null
    /**
     * 0 front card, 1 back card, 2 hand-held photo; it is kept across the camera permission
     * request and read by the presenter as a string through getCardSide().
     */
    var mSide: Int = 0
    private var city: CityAndOrganizationResponse.City? = null
    private var cityList: List<CityAndOrganizationResponse.City>? = null
    private var organizationList: List<CityAndOrganizationResponse.Organization>? = null
    /**
     * Set when the city button is tapped before the list has loaded, so showCityAndOrganization
     * opens the picker once the data arrives, then clears it.
     */
    private var isClickCityBtn: Boolean = false
    /**
     * Set to true by showIdCardInfo when the recognition result for that side comes back.
     */
    private var frontOk: Boolean = false
    private var backOk: Boolean = false
    private var organization: CityAndOrganizationResponse.Organization? = null
    /**
     * Request code for the camera permission asked before scanning; any other code is passed on to
     * TakePhoto's PermissionManager.
     */
    private val EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10
    /**
     * The agreement box starts checked; each tap on the select image flips it.
     */
    private var isSelectAgree = true

    override fun getChildPresent(): RealNamePresenter {
        // Hands the presenter the app repository plus the main-thread and IO schedulers.
        return RealNamePresenter(RepositoryProvider.provideAppRepo(), AndroidSchedulers.mainThread(), Schedulers.io())
    }


    override fun initData() {
        super.initData()
        setTitleText("实名认证")
    }

    override fun initView() {
        super.initView()
        val bundle = deliveryData
        currCity = bundle?.getString("city")
        // The side number is stored in mSide before the scanner opens, and onActivityResult uses
        // the returned side to pick the front or back byte field.
        findViewById<ImageView>(R.id.real_name_card_front_img)?.setOnClickListener { openCardScanner(0) }
        findViewById<ImageView>(R.id.real_name_card_back_img)?.setOnClickListener { openCardScanner(1) }
        findViewById<ImageView>(R.id.real_name_card_hand_img)?.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                imageUri = createImageUri()
                // Compression is switched on before each capture, so takeSuccess may get a
                // compressed path: at most 1024 in size and 800 pixels.
                val config = CompressConfig.Builder().setMaxSize(1024).setMaxPixel(800).create()
                getTakePhoto()?.onEnableCompress(config, true)
                // getTakePhoto() on the line above has already built cropOptions, so the 1:1 crop
                // settings are not null here.
                getTakePhoto()?.onPickFromCaptureWithCrop(imageUri, cropOptions)
            }
        }
        findViewById<TextView>(R.id.real_name_city_btn)?.setOnClickListener {
            // With the list loaded, the picker opens at once; if not, a fresh load starts and the
            // flag makes it open when the data arrives.
            if (cityList != null && !cityList!!.isEmpty()) {
                val strings = ArrayList<String>()
                for (city in cityList!!) {
                    strings.add(city.areaName)
                }
                showOptionPicker(strings, 0)
            } else {
                presenter?.loadCityAndOrganization()
                isClickCityBtn = true
            }
        }
        findViewById<TextView>(R.id.real_name_bottom_jump)?.setOnClickListener { finish() }
        findViewById<TextView>(R.id.real_name_company_text).setOnClickListener {
            // Stays null until showCityAndOrganization has run at least once.
            if (organizationList == null) {
                showError("未获取到组织信息")
            } else {
                val names = ArrayList<String>()
                for (org in organizationList!!) {
                    names.add(org.organizationName)
                }
                showOptionPicker(names, 1)
            }
        }
        findViewById<ImageView>(R.id.real_name_bottom_select)?.setOnClickListener {
            if (isSelectAgree) {
                isSelectAgree = false
                findViewById<ImageView>(R.id.real_name_bottom_select)?.setImageResource(R.drawable.unselect)
            } else {
                isSelectAgree = true
                findViewById<ImageView>(R.id.real_name_bottom_select)?.setImageResource(R.drawable.selected)
            }
        }
        findViewById<TextView>(R.id.real_name_bottom_btn_sure)?.setOnClickListener {
            // The presenter pulls the address, city, organization, agreement flag and images
            // through the getters below.
            presenter?.submitRealName()

        }
        findViewById<TextView>(R.id.real_name_bottom_agreement_text)?.setOnClickListener {
            // Adds the "type" key to the shared receiverData bundle before it is passed to the
            // declaration screen.
            receiverData?.putString("type", "示例应用用户服务协议")
            ActivityNavigator.openDeclare(this, receiverData)
        }

        // Both loads run each time the view is set up: the city and organization request, and the
        // license check.
        presenter?.loadCityAndOrganization()
        faceAuthNet()
    }


    /**
     * If no area matches currCity, city stays null but the label still shows currCity;
     * getAreaCode() then returns null until the user picks from the list.
     */
    override fun showCityAndOrganization(cityAndOrganizationInfo: CityAndOrganizationResponse.CityAndOrganizationInfo) {
        this.cityList = cityAndOrganizationInfo.areas
        if (cityList != null) {

            this.city = cityList!!.find { it.areaName == this.currCity }
            findViewById<TextView>(R.id.real_name_city)?.text = currCity
        }

        this.organizationList = cityAndOrganizationInfo.organizations
        if (isClickCityBtn) {
            isClickCityBtn = false
            val strings = ArrayList<String>()
            // orEmpty() turns a null area list into an empty picker instead of a crash.
            for (city in cityList.orEmpty()) {
                strings.add(city.areaName)
            }
            showOptionPicker(strings, 0)
        }
    }

    override fun showAuthSuccess() {

        // Sets a shared flag in Constants before this screen closes.
        Constants.mian_need_refresh = true
        this.finish()
    }

    override fun getLayoutID(): Int {
        return R.layout.activity_real_name_auth_layout
    }

    override fun getAreaCode(): String? {
        // Null until a city has been matched from currCity or chosen in the picker.
        return if (city == null) null else city!!.areaId
    }

    override fun getAreaName(): String? {
        return if (city == null) null else city!!.areaName
    }

    override fun getAddress(): String? {
        return findViewById<EditText>(R.id.real_name_address)?.text?.toString()
    }

    override fun getOrganizationDesc(): String? {
        return findViewById<EditText>(R.id.real_name_company_des)?.text?.toString()
    }

    override fun hasSelectAgreement(): Boolean {
        return isSelectAgree
    }

    /**
     * Gives "0", "1" or "2", matching the mSide values.
     */
    override fun getCardSide(): String {
        return mSide.toString()
    }


    override fun getFrontImageData(): ByteArray? {
        return frontImage
    }

    override fun getBackImageData(): ByteArray? {
        return backImage
    }

    override fun getImageBestData(): ByteArray? {
        return bestImage
    }

    override fun getImageEnvData(): ByteArray? {
        return envImage
    }

    override fun getDelta(): String? {
        return delta
    }

    override fun getHandleImagePath(): String? {
        return handImageUrl
    }

    override fun getOrganization(): CityAndOrganizationResponse.Organization? {
        return organization
    }

    override fun showIdCardInfo(idcard: IdCardResponse) {
        // Only the exact side "front" fills the name and ID number; any other side is treated as
        // the back.
        if (idcard.side == "front") {
            frontOk = true
            findViewById<TextView>(R.id.real_name_text)?.text = idcard.name
            findViewById<TextView>(R.id.real_idcard)?.text = idcard.id_card_number
            // Copied to a local value so the null check holds while decoding.
            val front = frontImage
            if (front != null) {
                findViewById<ImageView>(R.id.real_name_card_front_img)?.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                                front,
                                0,
                                front.size
                        )
                )
            }
        } else {
            val back = backImage
            if (back != null) {
                findViewById<ImageView>(R.id.real_name_card_back_img)?.setImageBitmap(
                        BitmapFactory.decodeByteArray(
                                back,
                                0,
                                back.size
                        )
                )
            }
            backOk = true
        }
    }

    override fun uploadImageSuccess() {
        // Wrapped in runOnUiThread because these callbacks may arrive off the main thread, and
        // dialogs and toasts must run on it.
        this@RealNameActivity.runOnUiThread {
            showError("上传完毕")
            closeLoadingDialog()
        }
    }

    override fun uploadFail() {
        this@RealNameActivity.runOnUiThread {
            showError("上传七牛失败")
            closeLoadingDialog()
        }
    }

    private fun openCardScanner(side: Int) {
        this.mSide = side
        // On API 23 and above the camera permission is checked at runtime; on older versions it is
        // granted at install, so scanning starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.CAMERA),
                        EXTERNAL_STORAGE_REQ_CAMERA_CODE
                )
            } else {
                startIdCardScan(side)
            }
        } else {
            startIdCardScan(side)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            // firstOrNull() also treats an empty result, as from a cancelled request, as a denial.
            if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {// 权限被拒绝
                showError("获取相机权限失败")
            } else {
                startIdCardScan(mSide)
            }
        } else {
            // Codes raised by TakePhoto go back through its PermissionManager together with the
            // saved invokeParam.
            val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
            PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
        }
    }

    private fun startIdCardScan(side: Int) {
        // Asks for horizontal scanning of the given side; the result comes back under request code
        // 10002.
        val intent = Intent(this, IDCardScanActivity::class.java)
        intent.putExtra("side", side)
        intent.putExtra("isvertical", false)
        startActivityForResult(intent, 10002)
    }


    private fun faceAuthNet() {

        // The dialog is shown on the UI thread before the background work starts; closeLoadingDialog() at
        // the end of the block runs whether the check passed or failed.
        showLoadingDialog()

        // The license request runs on a background thread; UI work is posted back with
        // runOnUiThread.
        doAsync {
            LogUtil.log(tag, "net--start")

            //进行网络连接的业务处理
            val builder = com.megvii.licensemanager.Manager(this@RealNameActivity)
            // Both the card quality and the liveness license managers are registered, but only the
            // liveness manager's cached license is checked below.
            builder.registerLicenseManager(com.megvii.idcardquality.IDCardQualityLicenseManager(this@RealNameActivity))
            val manager = LivenessLicenseManager(this@RealNameActivity)
            builder.registerLicenseManager(manager)
            builder.takeLicenseFromNetwork("123")

            LogUtil.log(tag, "net-0-start")
            // A negative value from checkCachedLicense() counts as failure and shows the
            // auth-failed message; the dialog still closes afterwards.
            if (manager.checkCachedLicense() < 0L) {
                runOnUiThread { showError(getString(R.string.face_net_connect_auth_fail)) }
            }

            LogUtil.log(tag, "net--end")
            runOnUiThread { closeLoadingDialog() }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 10002) {
                val idcardSide = data?.getIntExtra("side", 0)
                // Side 0 fills frontImage; any other value, or a missing intent, where idcardSide
                // is null, fills backImage, so a null intent sets backImage to null.
                if (idcardSide == null || idcardSide != 0) {
                    backImage = data?.getByteArrayExtra("idcardImg")
                } else {
                    frontImage = data?.getByteArrayExtra("idcardImg")
                }
                // Called after the bytes are stored, so the presenter reads them together with
                // mSide, which still holds the side set in openCardScanner.
                presenter?.recognizeIdCard()
            } else if (requestCode == 10005) {
                val status = data?.getStringExtra("result")
                // Success is decided by comparing the "result" extra with the verify_success
                // string; any other text is shown as an error.
                if (status == getString(R.string.verify_success)) {

                    delta = data?.getStringExtra("delta")

                    // The "images" extra is cast to a map of image name to bytes.
                    val maps = data?.getSerializableExtra("images") as Map<String, ByteArray>

                    bestImage = maps["image_best"]
                    envImage = maps["image_env"]

                    presenter?.verifyFace()
                } else {
                    showError(status)
                }
            } else {
                // Any other request code is passed to TakePhoto, which then calls takeSuccess,
                // takeFail or takeCancel.
                getTakePhoto()?.onActivityResult(requestCode, resultCode, data)

            }
        }
    }

    /**
     * type 0 fills the city, any other value the organization; the picked text is matched back by
     * name, so when two entries share a name, find() takes the first.
     */
    private fun showOptionPicker(list: List<String>, type: Int) {
        val picker = OptionPicker(this, list)
        picker.window.setGravity(Gravity.CENTER)
        picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
            override fun onOptionPicked(index: Int, item: String?) {
                if (type == 0) {
                    findViewById<TextView>(R.id.real_name_city).text = item
                    this@RealNameActivity.city = cityList?.find { it.areaName == item }
                } else {
                    findViewById<TextView>(R.id.real_name_company_text).text = item
                    this@RealNameActivity.organization =
                            organizationList?.find { it.organizationName == item }
                }
            }
        })
        picker.show()
    }


    override fun takeSuccess(result: TResult?) {
        // mSide is set to 2 before the upload so the presenter sees "2" from getCardSide().
        this.mSide = 2
        // Takes the compressed path when TakePhoto compressed the image, otherwise the original
        // path.
        if (result?.image?.isCompressed == true) {
            this.handImageUrl = result.image?.compressPath
        } else {
            this.handImageUrl = result?.image?.originalPath
        }
        ImageUtils.loadFile(this, File(this.handImageUrl), this.findViewById<ImageView>(R.id.real_name_card_hand_img))
        presenter?.uploadHandImage()
    }

    override fun takeFail(result: TResult?, msg: String?) {
        showError(msg)
    }

    override fun takeCancel() {

    }

    /**
     * Called by the TakePhotoInvocationHandler proxy before each TakePhoto method runs; WAIT means
     * a permission request is pending, so the param is kept for later.
     */
    override operator fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val contextWrap = TContextWrap.of(this)
        val permissionType = PermissionManager.checkPermission(contextWrap, invokeParam!!.method)
        if (permissionType == PermissionManager.TPermissionType.WAIT) {
            this.invokeParam = invokeParam
        }
        return permissionType
    }

    fun getTakePhoto(): TakePhoto? {
        if (takePhoto == null) {
            // The implementation is wrapped in a proxy so each call goes through invoke() for a
            // permission check first.
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto

            // Square 1:1 crop done with TakePhoto's own cropper.
            cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
        }
        return takePhoto
    }


    private fun createImageUri(): Uri {
        // Each capture gets a new file named by the current time in milliseconds under "temp" on
        // external storage.
        val file = File(
                Environment.getExternalStorageDirectory(),
                "/temp/" + System.currentTimeMillis() + ".jpg"
        )
        // Creates the "temp" folder when it does not exist, so the camera can write into it.
        if (!file.parentFile.exists()) file.parentFile.mkdirs()
        return Uri.fromFile(file)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Forwards the saved state to TakePhoto, creating it first if needed.
        getTakePhoto()?.onSaveInstanceState(outState)
    }

}
