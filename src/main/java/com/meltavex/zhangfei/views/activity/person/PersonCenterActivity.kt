/*
 * Shows the user's profile and current rental package, and sends taps on its entries to the order,
 * coupon, wallet, shop, package, storage, return, renewal, score and QR screens. initView asks the
 * presenter for user info and the current package, and the view callbacks showUserInfo and
 * showCurrPackage keep them in userInfo and currPackage, which canContinue later checks before
 * gated actions. Tapping the avatar runs TakePhoto capture or gallery pick with a square crop and
 * compression; takeSuccess stores picPath, starts the upload and exposes the path through
 * getImagePath. EventBus registration in initData, released in onDestroy, lets a NeedRefreshEvent
 * reload both. Sharing goes through UMeng ShareAction.
 */
package com.meltavex.zhangfei.views.activity.person

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.support.constraint.ConstraintLayout
import android.widget.ImageView
import android.widget.TextView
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
import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.CurrPackageResponse
import com.meltavex.zhangfei.data.model.UserResponse
import com.meltavex.zhangfei.data.model.event.NeedRefreshEvent
import com.meltavex.zhangfei.utils.ActivityNavigator
import com.meltavex.zhangfei.utils.ImageUtils
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BackBaseActivity
import com.meltavex.zhangfei.views.widgets.SelectPicDialog
import com.meltavex.zhangfei.views.widgets.ShareDialog
import com.meltavex.zhangfei.views.widgets.loading.LoadingDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Description:个人中心
 */
class PersonCenterActivity : BackBaseActivity<PersonCenterContract.View, PersonCenterPresenter>(), TakePhoto.TakeResultListener, InvokeListener, PersonCenterContract.View {
    override fun getLayoutID(): Int {
        return R.layout.activity_person_layout
    }


    /**
     * 获取TakePhoto实例
     */
    private var takePhoto: TakePhoto? = null //获取TakePhoto实例
    /**
     * Built together with takePhoto inside getTakePhoto, so it stays null until getTakePhoto first
     * runs.
     */
    private var cropOptions: CropOptions? = null
    private var compressConfig: CompressConfig? = null
    private var imageUri: Uri? = null
    /**
     * Kept only when the permission check answers WAIT, so onRequestPermissionsResult can hand the
     * pending TakePhoto call back once the user responds.
     */
    private var invokeParam: InvokeParam? = null
    /**
     * Set by takeSuccess to the compressed path when the image was compressed, else the original
     * path; getImagePath and uploadImageSuccess read it.
     */
    private var picPath: String? = null


    /**
     * Created lazily on the first showLoadingDialog and reused afterwards.
     */
    var dialog: LoadingDialog? = null
    /**
     * 加载地区区号
     */
    private var areaCode: String? = null
    /**
     * Both stay null until the presenter answers; canContinue refuses gated actions while
     * currPackage is null.
     */
    private var userInfo: UserResponse.UserInfo? = null
    private var currPackage: CurrPackageResponse.CurrPackage? = null


    /**
     * The presenter gets the app repository, the main thread to deliver results and the io
     * scheduler for background work.
     */
    override fun getChildPresent(): PersonCenterPresenter {
        val repository = RepositoryProvider.provideAppRepo()
        val localScheduler = AndroidSchedulers.mainThread()
        val workerScheduler = Schedulers.io()
        return PersonCenterPresenter(repository, localScheduler, workerScheduler)
    }

    override fun initData() {
        super.initData()
        setBackImage(R.drawable.back_white)
        setRightImage(R.drawable.person_center_setting)
        setStatusBarColor(R.color.color_35c65f)
        // Paired with the unregister in onDestroy. Without it, onNeedRefreshEvent never receives
        // events.
        EventBus.getDefault().register(this)
    }

    /**
     * Forwards to TakePhoto so its pending capture state survives recreation; getTakePhoto creates
     * the instance if it does not exist yet.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        getTakePhoto()?.onSaveInstanceState(outState)
    }

    override fun initView() {
        super.initView()
        // Null when no delivery bundle or "code" entry exists; it is passed on only to the
        // change-package screen.
        areaCode = deliveryData?.getString("code")
        val personHead = findViewById(R.id.person_head) as ImageView
        personHead.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                showTakePhotoDialog()
            }
        }
        val myOrder = findViewById(R.id.person_my_order) as TextView
        myOrder.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                ActivityNavigator.toOrderList(this, receiverData)
            }
        }
        val myCoupon = findViewById(R.id.person_my_coupon) as TextView
        myCoupon.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                ActivityNavigator.toCouponList(this, receiverData, 10001)
            }
        }
        val myWallet = findViewById(R.id.person_my_wallet) as TextView
        myWallet.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                // Package type and user category are written into receiverData just before opening
                // the wallet; both are null if the presenter has not answered yet.
                receiverData?.putString("package_type", currPackage?.packageType)
                receiverData?.putString("type", userInfo?.category)
                ActivityNavigator.toWallet(this, receiverData)
            }
        }
        val myShop = findViewById(R.id.person_my_shop) as TextView
        myShop.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                // qr_code is read from SPUtils, which showUserInfo fills from userInfo.identifier.
                val url = "https://mall.example/shop/index?identifier=${SPUtils.getValue("qr_code")}&agentstype=android"
                receiverData?.putString("web_url", url)
                ActivityNavigator.toShop(this, receiverData)
            }
        }
        val help = findViewById(R.id.person_help) as TextView
        help.setOnClickListener { }
        val inviteFriends = findViewById(R.id.person_invite_friends) as TextView
        inviteFriends.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                showShareDialog()
            }
        }
        //更换套餐
        val changePackage = findViewById(R.id.person_change_package) as TextView
        changePackage.setOnClickListener {
            // canContinue applies the click throttle, the loaded-package check and the user status
            // check in one call.
            if (canContinue()) {
                receiverData?.putString("code", areaCode)
                ActivityNavigator.toChangePackage(this, receiverData)
            }
        }
        //预约寄存
        val reserveStore = findViewById(R.id.person_store_layout) as ConstraintLayout
        reserveStore.setOnClickListener {
            if (canContinue()) {
                // Null or blank package type gets its own prompt; otherwise only types 3, 4, 5, 6,
                // 7 and 9 open storage, so type "2" shows the not-supported message.
                if (currPackage?.packageType.isNullOrBlank()) {
                    showErrorDialog("您还未选择套餐，无法寄存")
                } else {
                    when (currPackage?.packageType) {
                        "3", "4", "5", "6", "7", "9" -> {
                            ActivityNavigator.toStore(this, receiverData)
                            return@setOnClickListener
                        }
                        else -> {
                            showErrorDialog("当前套餐不支持寄存")
                        }
                    }
                }
            }
        }
        //申请退租
        val retreat = findViewById(R.id.person_retreat) as TextView
        retreat.setOnClickListener {
            if (canContinue()) {
                ActivityNavigator.toRetreat(this, receiverData)
            }
        }
        //申请续租
        val continueRent = findViewById(R.id.person_continue_rent) as TextView
        continueRent.setOnClickListener {
            if (canContinue()) {
                // Same allowed set as storage but without the blank check, so a null package type
                // falls into the not-supported message.
                when (currPackage?.packageType) {
                    "3", "4", "5", "6", "7", "9" -> {
                        ActivityNavigator.toContinueRent(this, receiverData)
                        return@setOnClickListener
                    }
                    else ->
                        showErrorDialog("当前套餐不支持续租")

                }
            }
        }
        val score = findViewById(R.id.person_score) as TextView
        score.setOnClickListener {
            if (MyUtils.isClickAllowed()) {
                ActivityNavigator.toScore(this, receiverData)
            }
        }
        // Cast to a nullable type so a layout without this view simply skips the listener.
        val qrCode = findViewById(R.id.person_qrcode) as TextView?
        if (qrCode != null) {
            qrCode.setOnClickListener {
                if (MyUtils.isClickAllowed()) {
                    ActivityNavigator.toQrCode(this)
                }
            }
        }
        // Both loads run asynchronously; their results arrive through showUserInfo and
        // showCurrPackage.
        presenter?.loadUserInfo()
        presenter?.loadCurrPackage()

    }


    override fun onRightClick() {
        ActivityNavigator.toSettings(this)
    }


    override fun showUserInfo(userInfo: UserResponse.UserInfo) {
        this.userInfo = userInfo
        // Caches the identifier so the shop entry can build its URL later.
        userInfo.identifier?.let { SPUtils.setValue("qr_code", it) }
        if (userInfo.avatar != null) {
            ImageUtils.loadUrl(this, userInfo.avatar!!, findViewById(R.id.person_head) as ImageView)
        }
        // Shows nikeName when it is not blank, else loginName; when both are missing the label
        // keeps its layout text.
        if (!userInfo.nikeName.isNullOrBlank()) {
            (findViewById(R.id.person_name) as TextView?)?.text = userInfo.nikeName
        } else if (userInfo.loginName != null) {
            (findViewById(R.id.person_name) as TextView?)?.text = userInfo.loginName
        }
        if (userInfo.point != null) {
            (findViewById(R.id.person_score) as TextView?)?.text = "我的积分 ${userInfo.point}"
        }
    }

    override fun takeSuccess(result: TResult?) {
        // A compressed image takes its compressPath; otherwise originalPath is used, which leaves
        // picPath null when the result has no image.
        if(result?.image != null && result.image.isCompressed){
            picPath = result.image?.compressPath
        }else{
            picPath = result?.image?.originalPath
        }
        // picPath is assigned before the upload starts, as getImagePath returns it.
        presenter?.uploadImage()
    }

    override fun takeCancel() {

    }

    override fun takeFail(result: TResult?, msg: String?) {
        showErrorDialog(msg)
    }


    override fun showLoadingDialog() {
        if (null == dialog) dialog = LoadingDialog(this)
        dialog?.show()
    }

    override fun closeLoadingDialog() {
        dialog?.dismiss()
    }

    override fun getImagePath(): String? {
        return picPath
    }

    override fun getKey(): String {
        // Key joins phone and current millis with no separator, for example "icon_head_" + phone +
        // millis, so repeated uploads by the same phone get different keys.
        return "icon_head_" + SPUtils.getValue("phone") + System.currentTimeMillis()
    }

    override fun uploadImageSuccess() {
        // Shows the local file that was just uploaded instead of fetching it again.
        ImageUtils.loadFile(this, File(picPath), findViewById(R.id.person_head) as ImageView)
    }

    override fun showCurrPackage(currPackage: CurrPackageResponse.CurrPackage) {
        this.currPackage = currPackage
        // The battery label changes only for a non-empty battery name.
        if (!currPackage.batteryName.isNullOrEmpty()) {
            (findViewById(R.id.person_center_battery) as TextView?)?.text = "您当前租用电池型号：${currPackage.batteryName}"
        }
    }

    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        // Checks the permission needed by the TakePhoto method being invoked; WAIT means a request
        // is in progress, so the parameter is saved for the result callback.
        val type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam
        }
        return type
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera, gallery and crop results come back here and must reach TakePhoto for takeSuccess
        // or takeFail to fire.
        getTakePhoto()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Combines the grant results with the saved invokeParam so TakePhoto can resume or report
        // the denied call.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, this)
    }

    /**
     * 显示选择图片dialog
     */
    private fun showTakePhotoDialog() {
        SelectPicDialog.Builder().
                setOnCameraClick {
                    // Each pick gets a fresh output file from getImageCropUri, so earlier crops
                    // are not overwritten.
                    imageUri = getImageCropUri()
                    // Compression is configured with max size 1024 and max pixel 800 before each
                    // pick; getTakePhoto runs first, so cropOptions is already set when passed to
                    // the pick call.
                    val config = CompressConfig.Builder().setMaxSize(1024).setMaxPixel(800).create()
                    getTakePhoto()?.onEnableCompress(config, true)
                    getTakePhoto()?.onPickFromCaptureWithCrop(imageUri, cropOptions)
                }.
                setOnGalleryClick {
                    imageUri = getImageCropUri()
                    val config = CompressConfig.Builder().setMaxSize(1024).setMaxPixel(800).create()
                    getTakePhoto()?.onEnableCompress(config, true)
                    getTakePhoto()?.onPickFromGalleryWithCrop(imageUri, cropOptions)
                }.create().show(fragmentManager, "pic")
    }

    /**
     * 显示分享dialog
     */
    private fun showShareDialog() {
        ShareDialog.Builder().setOnQQClick {
            showShare(SHARE_MEDIA.QQ)
        }.setOnWeChatClick {
            showShare(SHARE_MEDIA.WEIXIN)
        }.create().show(fragmentManager, "share")
    }


    fun getTakePhoto(): TakePhoto? {
        if (takePhoto == null) {
            // Wrapped by TakePhotoInvocationHandler with this activity as InvokeListener, so
            // TakePhoto calls go through invoke and its permission check.
            takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this)) as TakePhoto
            // Aspect 1 by 1 gives a square crop, done with TakePhoto's own crop screen.
            cropOptions = CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create()
        }
        return takePhoto
    }

    fun showShare(plat: SHARE_MEDIA) {
        // Shared content is fixed: launcher icon as thumbnail, a constant link, title and
        // description; only the platform varies.
        val image = UMImage(this, R.mipmap.ic_launcher)
        val web = UMWeb("http://baidu.com")
        web.setTitle("This is music title")//标题
        web.setThumb(image) //缩略图
        web.setDescription("my description")//描述
        ShareAction(this).setPlatform(plat)//传入平台
                .withMedia(web)
                .setCallback(object : UMShareListener {
                    override fun onCancel(platform: SHARE_MEDIA?) {
                    }

                    override fun onResult(platform: SHARE_MEDIA?) {
                        // Success is reported through the same dialog used for errors.
                        showErrorDialog("分享成功")
                    }

                    override fun onStart(platform: SHARE_MEDIA?) {
                    }

                    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
                        showErrorDialog("分享失败--${t?.message}")
                    }

                }).share()
    }

    /**
     * 创建图片保存地址
     */
    private fun getImageCropUri(): Uri {
        // Path is <external storage>/temp/<millis>.jpg; the temp folder is created when missing.
        val file = File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg")
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        return Uri.fromFile(file)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNeedRefreshEvent(event: NeedRefreshEvent) {
        // Compared with true so a null flag is treated as no refresh.
        if (event.needRefresh == true) {
            presenter?.loadUserInfo()
            presenter?.loadCurrPackage()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share API bound to this activity alongside the EventBus unregister.
        UMShareAPI.get(this).release()
        EventBus.getDefault().unregister(this)
    }

    private fun canContinue(): Boolean {
        if (MyUtils.isClickAllowed()) {
            // Checks run in order: click throttle, package loaded, then user status. Status "3" or
            // "4" blocks with its own message, while a null or any other status passes.
            if (currPackage == null) {
                showErrorDialog("未获取到当前套餐，请稍后重试")
                return false
            }
            when (userInfo?.status) {
                "3" -> {
                    showErrorDialog("您当前处于禁用状态，无法进行下一步操作")
                    return false
                }
                "4" -> {
                    showErrorDialog("您当前处于寄存状态，无法进行下一步操作")
                    return false
                }
                else -> {
                    return true
                }
            }
        }
        // Reached only when the click throttle rejected the tap, with no message shown.
        return false
    }
}
