/*
 * Checks the server for a newer app version and runs the whole update flow around that check.
 * checkVersion fetches the server version, and checkUpdateStatus compares it with the installed
 * version code and cached preferences to choose between an update dialog, a listener callback or a
 * "latest version" message. Accepting an update calls download, which asks for storage write
 * permission, streams RxDownload progress into a dialog and, for APK types, launches the installer
 * on completion. The first constructor plus startDownload reuses the same path for plain files and
 * images. The context must be an activity, and onDispose cancels both subscriptions.
 */
package com.meltavex.zhangfei.update

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.CompoundButton
import android.widget.Toast
import com.meltavex.zhangfei.application.RepositoryProvider
import com.meltavex.zhangfei.data.model.VersionResponse
import com.meltavex.zhangfei.util.getVersionCode
import com.meltavex.zhangfei.utils.AppManager
import com.meltavex.zhangfei.utils.MyUtils
import com.meltavex.zhangfei.utils.NetworkUtils
import com.meltavex.zhangfei.utils.SPUtils
import com.meltavex.zhangfei.views.base.BaseActivity
import com.meltavex.zhangfei.views.widgets.CustomDialogFragment
import com.meltavex.zhangfei.views.widgets.MessageDialog
import com.meltavex.zhangfei.views.widgets.loading.LoadingDialog
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import zlc.season.rxdownload2.RxDownload
import zlc.season.rxdownload2.entity.DownloadStatus

class UpdateAppService {
    companion object {
        /**
         * The UPDATE_FLAG values are passed as from; only UPDATE_FLAG_FROM_SPLASH is ever tested,
         * in showNext.
         */
        val UPDATE_FLAG_FROM_MAIN =0
        val UPDATE_FLAG_FROM_SETTING = 1
        val UPDATE_FLAG_FROM_STATUS = 2
        val UPDATE_FLAG_FROM_SPLASH = 3
        /**
         * The download types choose the save folder in init, and decide in download whether a
         * progress dialog is shown and whether the installer runs.
         */
        val DOWNLOAD_TYPE_FILE = 100
        val DOWNLOAD_TYPE_IMAGE = 101
        val DOWNLOAD_TYPE_SELF_APK = 102
        val DOWNLOAD_TYPE__OTHER_APK = 103
        /**
         * Compared with VersionResponse.Version.isForceUpdate; any value other than this one is
         * handled as a normal update.
         */
        val UPDATE_FORCE_TYPE = "2"
        val UPDATE_NORMAL_TYPE = "1"
    }
    /**
     * Cast to BaseActivity for the permission request and to AppCompatActivity for every dialog,
     * so a non-activity context fails with ClassCastException at those points.
     */
    private var mContext :Context?= null
    private var from = 0
    /**
     * Created only for self-APK downloads; receives the percentage computed in onNext.
     */
    var downloadDialog: CustomDialogFragment? = null
    private var mDownloadDisposable: Disposable? = null
    private var mCheckVersionDisposable: Disposable? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mRxDownload: RxDownload? = null
    private var mListener: UpdateListener? = null


    /**
     * For self-APK downloads download rebuilds this from mVersionName, so the empty string passed
     * by the automatic constructor is never used.
     */
    private var downloadUrl: String? = null
    private var defaultPath: String? = null
    private var downloadType = 0
    private var saveName: String? = null
    /**
     * Set by showUpdateDialog before download runs, and used for both the APK URL and its file
     * name.
     */
    private var mVersionName: String? = ""

    /*********普通下载*************/
    constructor(context: Context, downloadUrl: String, downLoadType:Int) {
        // from 0 is the same value as UPDATE_FLAG_FROM_MAIN.
        init(context,0,downloadUrl,downLoadType)
    }

    /**
     * s上下文
     * downloadUrl 下载地址
     * downLoadType downloadType  -> DOWNLOAD_TYPE_SELF_APK,DOWNLOAD_TYPE_FILE,DOWNLOAD_TYPE_IMAGE,DOWNLOAD_TYPE__OTHER_APK
     */
    private fun init(context: Context, from: Int, downloadUrl: String, downloadType: Int) {
        this.from = from
        mContext = context
        this.downloadUrl = downloadUrl
        this.downloadType = downloadType
        // Images go to DCIM/Camera; an unknown type leaves defaultPath null.
        if (downloadType == DOWNLOAD_TYPE_SELF_APK
                || downloadType == DOWNLOAD_TYPE__OTHER_APK
                || downloadType == DOWNLOAD_TYPE_FILE) {
            defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path
        } else if (downloadType == DOWNLOAD_TYPE_IMAGE) {
            defaultPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).path + "/Camera"
        }
        mRxDownload =RxDownload.getInstance(context)
    }

    /**
     * Never forced, so the permission dialog stays cancelable and a refused permission does not
     * exit the app.
     */
    fun startDownload() {
        download(false)
    }

    /*********自动下载*************/
    constructor(context: Context, from: Int) {
        init(context,from,"",DOWNLOAD_TYPE_SELF_APK)
    }

    private val url = "http://203.0.113.60:8083/app/static/app/app-1.2.0.apk"
    /**
     * Last server version cached in preferences, or 0 when none has been stored.
     */
    private val latestVersionCode: Int
        get() {
            return SPUtils.getIntValue(SPUtils.LAST_VERSION) ?: 0
        }

    private fun download(isForceUpdate: Boolean) {
        if (downloadType != DOWNLOAD_TYPE_SELF_APK) {
            // Takes the last non-empty path segment: "a/b/c.pdf/" splits to ["a","b","c.pdf",""],
            // the trailing empty part is dropped, and "c.pdf" remains.
            saveName = downloadUrl!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().let { it[it.size - 1] }
        } else {
            downloadUrl = MyUtils.getDownloadApkUrl(mContext,mVersionName)
            // For example, version "15" gives "ZFCD_15.apk".
            saveName = if (TextUtils.isEmpty(mVersionName)) "ZFCD.apk" else "ZFCD_$mVersionName.apk"
        }

        com.tbruyelle.rxpermissions2.RxPermissions((mContext as BaseActivity<*, *>?)!!).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext {
                    if (!it) {
                        showPermissionDialog(isForceUpdate)
                        // Throwing ends the chain through onError, so the download transform never
                        // starts and the failure toast is shown as well.
                        throw RuntimeException("no permission")
                    } else {
                        if (downloadType == DOWNLOAD_TYPE_SELF_APK) //如果是自更新应用
                            showDownloadDialog(isForceUpdate)
                    }
                }
                .observeOn(Schedulers.io())
                .compose(mRxDownload!!.transform(downloadUrl!!, saveName!!, defaultPath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DownloadStatus> {
                    override fun onNext(value: DownloadStatus) {
                        if (downloadType == DOWNLOAD_TYPE_SELF_APK) {
                            // For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                            downloadDialog?.updateProgress((value.downloadSize.toFloat() / value.totalSize * 100).toInt())
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Kept so that the cancel button and onDispose can stop the download.
                        mDownloadDisposable = d
                    }

                    override fun onError(e: Throwable) {
                        Toast.makeText(mContext, "下载失败，请重新下载", Toast.LENGTH_SHORT).show()
                    }

                    override fun onComplete() {
                        if (downloadType == DOWNLOAD_TYPE_SELF_APK || downloadType == DOWNLOAD_TYPE__OTHER_APK) {
                            // Only APK types are handed to the installer; files and images only
                            // get a success toast.
                            installApk()
                        } else Toast.makeText(mContext, "下载文件成功", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    fun checkVersion(isShowLoadingDialog: Boolean) {
        // Offline checks return without any message, even when the caller asked to show a loading
        // dialog.
        if (!isNetworkActive) {
            return
        }
        if (isShowLoadingDialog) {
            showLoadingDialog()
        }

        mCheckVersionDisposable = RepositoryProvider.provideAppRepo().checkVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (mContext == null) return@subscribe
                    dismissLoadingDialog()
                    // A response with null data only closes the loading dialog.
                    it.data?.let { it1 ->  checkUpdateStatus(it1,isShowLoadingDialog)}
                }, {
                    if (mContext == null) return@subscribe
                    dismissLoadingDialog()
                    // The failure toast appears only for checks the user started, which are the
                    // ones that show the loading dialog.
                    if (isShowLoadingDialog) Toast.makeText(mContext, "检查更新失败，请检查网络设置", Toast.LENGTH_SHORT).show()
                })

    }

    // 网络类型 0 表示无网络
    private val isNetworkActive: Boolean
        get() = NetworkUtils.getNetworkType(mContext) != 0

    /**
     * Example: installed 10, server "12", not forced, cached 11: the cache differs, so 12 is
     * stored and the dialog is shown. On the next check the cache equals 12, so the dialog returns
     * only on Wi-Fi when "ignore" was not ticked; otherwise the listener's showDialog runs.
     */
    fun checkUpdateStatus(info: VersionResponse.Version, isShowLoadingDialog: Boolean) {
        // versionNo must be numeric, or toInt throws NumberFormatException.
        val serverVersionCount = info.versionNo.toInt()
        val versionCode = if (mContext != null) mContext!!.getVersionCode() else 0
        val isForce = info.isForceUpdate == UPDATE_FORCE_TYPE
        val selectNextUpdate = SPUtils.getBoolean(SPUtils.SELECT_NEXT_UPDATE, false)!!
        if (versionCode < serverVersionCount) {
            if (!isForce) {
                if (latestVersionCode != serverVersionCount) {
                    initCacheVersion(serverVersionCount)
                    //弹出更新框
                    showUpdateDialog(false, info)
                } else {
                    if (!selectNextUpdate) {
                        // 网络类型 1 表示 WiFi
                        if (NetworkUtils.getNetworkType(mContext) == 1) {
                            showUpdateDialog( false, info) //弹出更新框
                        } else {
                            mListener?.showDialog()
                        }
                    } else {
                        mListener?.showDialog()
                    }
                }
            } else {
                // A forced update ignores the cached version and the ignore flag.
                showUpdateDialog( isForce, info)
            }
        } else {
            // A server version equal to or lower than the installed one clears NEED_UPDATE.
            SPUtils.setValue(SPUtils.NEED_UPDATE, false)
            if (isShowLoadingDialog) {
                MessageDialog(mContext, "目前是最新版本").showDialog()
            }
        }
    }

    /**
     * Resets the ignore choice so that a tick given for an older version does not hide the prompt
     * for this one.
     */
    private fun initCacheVersion(serverVersion: Int?) {
        SPUtils.setValue(SPUtils.SELECT_NEXT_UPDATE, false)
        SPUtils.setValue(SPUtils.LAST_VERSION, serverVersion?:0)
        SPUtils.setValue(SPUtils.NEED_UPDATE, true)
    }

    /**
     * The listener is notified only when the service was created from the splash screen.
     */
    private fun showNext() {
        if (from == UPDATE_FLAG_FROM_SPLASH) {
            mListener?.showDialog()
        }
    }

    private fun showDownloadDialog(updateForce: Boolean) {

        downloadDialog =  CustomDialogFragment.Builder().setTitle("正在下载中")
                .setProgress(true)
                .setPositiveButton("取消更新", {
                    // Cancelling stops the download; under a forced update the app exits instead
                    // of continuing.
                    mDownloadDisposable?.dispose()
                    if (updateForce) {
                        mContext?.let { AppManager.AppExit(it) }
                    } else {
                        mListener?.showDialog()
                    }
                }).create()
        downloadDialog?.setCancelable(false)
        downloadDialog?.show((mContext as AppCompatActivity).supportFragmentManager, "download")
    }

    fun showLoadingDialog() {
        // Created once and reused on later checks.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog(mContext)
        }
        mLoadingDialog!!.show()
    }

    fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    fun showUpdateDialog(isForceUpdate: Boolean, info: VersionResponse.Version) {
        // The listener is notified before the dialog is built.
        mListener?.showNext()
        mVersionName =  info.versionNo
        val negativeString = if (isForceUpdate) "取消" else "稍后"
        var dialog = CustomDialogFragment.Builder().setTitle(
                (if(info.versionTitle.isNullOrBlank())"发现新版本 V$mVersionName" else info.versionTitle)!!
        )
                .setMessage(info.versionContent?:"")
                .setPositiveButton("立即", {
                    download(isForceUpdate)
                }).apply {
                    if(!isForceUpdate){
                        // The "ignore this version" box exists only for normal updates; it writes
                        // SELECT_NEXT_UPDATE, which checkUpdateStatus reads once the cached
                        // version matches.
                        setCheckButton("忽略此版本", CompoundButton.OnCheckedChangeListener { _, isChecked ->
                            SPUtils.setValue(SPUtils.SELECT_NEXT_UPDATE, isChecked)
                        })
                    }
                }.setNegativeButton(negativeString, {
                    // Declining a forced update exits the app. Declining a normal one caches the
                    // version, so the next check takes the cached-version branch.
                    if (isForceUpdate) {
                        mContext?.let { AppManager.AppExit(it) }
                    } else {
                        SPUtils.setValue(SPUtils.LAST_VERSION, info.versionNo.toInt())
                        SPUtils.setValue(SPUtils.NEED_UPDATE, true)
                        showNext()
                    }
                }).create()

        if (isForceUpdate) {
            // A forced dialog cannot be dismissed with back or an outside tap.
            dialog.setCancelable(false)
        }
        dialog.show((mContext as AppCompatActivity).supportFragmentManager, "update")

    }

    private fun showPermissionDialog(forceUpdate: Boolean) {
        val dialog =  CustomDialogFragment.Builder().setTitle("权限设置")
                .setMessage("下载更新APP，需要您去设置里面打开此应用存储权限").setPositiveButton("确定", {
                    // Under a forced update, confirming exits the app; otherwise the dialog just
                    // closes.
                    if (forceUpdate) {
                        mContext?.let { AppManager.AppExit(it) }
                    }
                }).create()

        if (forceUpdate) {
            dialog.setCancelable(false)
        }
        dialog.show((mContext as AppCompatActivity).supportFragmentManager, "permission")
    }

    private fun installApk() {
        val intent = Intent(Intent.ACTION_VIEW)
        if (downloadType == DOWNLOAD_TYPE_SELF_APK) {
            // Only self-APK installs start in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // From Android N on, the APK is shared as a FileProvider content URI with read permission,
        // found in the public Downloads folder by saveName. Earlier versions use a file URI from
        // RxDownload's getRealFiles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val package_file = File(directory, saveName!!)
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // this authority covers the file.
            val authority = "com.meltavex.zhangfei.fileprovider"
            val contentUri = FileProvider.getUriForFile(mContext, authority, package_file)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(mRxDownload!!.getRealFiles(saveName, defaultPath)[0]),
                    "application/vnd.android.package-archive")
        }
        mContext?.startActivity(intent)
    }

    fun setmListener(mListener: UpdateListener) {
        this.mListener = mListener
    }

    /**
     * showNext runs before an update dialog appears; showDialog runs when the flow hands control
     * back to the caller.
     */
    interface UpdateListener {
        fun showDialog()
        fun showNext()
    }

    /**
     * Cancels any active version check and download; after this no callbacks reach the dialogs.
     */
    fun onDispose() {
        if (mCheckVersionDisposable != null && !mCheckVersionDisposable!!.isDisposed) {
            mCheckVersionDisposable!!.dispose()
        }
        if (mDownloadDisposable != null && !mDownloadDisposable!!.isDisposed) {
            mDownloadDisposable!!.dispose()
        }
    }
}
