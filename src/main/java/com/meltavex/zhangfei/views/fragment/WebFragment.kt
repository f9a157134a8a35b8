/*
 * Shows a web page inside a fragment, with a progress bar, pull-to-refresh and an error panel that
 * replaces the page when the page itself fails to load. initData runs initWebView first, then
 * attaches MyWebViewClient and loads mUrl unless isNeedTitle is set. The field flagLoadSuccess is
 * shared by the client callbacks: onPageStarted sets it to true, onReceivedError sets it to false,
 * and onPageFinished shows the page only while it is still true. A handler registered as
 * "submitFromWeb" finishes the host activity when it receives the action "close". onDetach
 * destroys the WebView and clears mWebView.
 */
package com.meltavex.zhangfei.views.fragment

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar

import com.meltavex.zhangfei.R
import com.meltavex.zhangfei.utils.LogUtil
import com.meltavex.zhangfei.views.base.BaseFragment
import com.meltavex.zhangfei.views.base.BasePresenter
import com.meltavex.zhangfei.views.base.MvpView
import com.meltavex.zhangfei.views.widgets.ErrorView
import com.meltavex.zhangfei.views.widgets.WVJBWebViewClient

import java.net.URLDecoder

import org.json.JSONObject

class WebFragment : BaseFragment<MvpView, BasePresenter<MvpView>>() {

    /**
     * Set only by newInstance, directly on the instance, and loaded once in initData.
     */
    var mUrl: String? = null
    var isEnableRefresh: Boolean = false
    /**
     * When true, initData sets everything up but does not call loadUrl.
     */
    var isNeedTitle: Boolean = false
    var mWebViewClient: MyWebViewClient? = null
    var onLoginState: Boolean = false
    var mWebView: WebView? = null
    /**
     * Tracks whether any main-frame error occurred since the last onPageStarted.
     */
    var flagLoadSuccess = true
    /**
     * Decides whether the error panel is visible while loading or retrying, and whether
     * pull-to-refresh is enabled at all.
     */
    var isPosting = true
    var isShowLoading = true
    val REQUEST_WEB_CODE = 10001

    /**
     * The return type Nothing? allows only null, so this fragment has no presenter.
     */
    override fun getChildPresent(): Nothing? {
        return null
    }

    override fun initData() {
        super.initData()
        // Must run before the client is attached, because it sets mWebView, the chrome client and
        // the download listener.
        initWebView()
        val errorConsoleView = view?.findViewById<View>(R.id.error_console) as ErrorView?
        errorConsoleView?.showProcess(true)
        errorConsoleView?.visibility = if (isPosting) View.VISIBLE else View.GONE
        (view?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Looks the WebView up again on each refresh instead of using mWebView, so a
                // refresh after onDetach finds the view through the fragment layout.
                val wv = view?.findViewById<View>(R.id.webView) as WebView?
                wv?.reload()
            }
        })
        if (!isPosting) {
            (view?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?)?.isEnabled = false
        }
        // The handler is registered in the client's init block, so it exists before the first page
        // loads.
        mWebViewClient = MyWebViewClient(view?.findViewById<View>(R.id.webView) as WebView?)
        (view?.findViewById<View>(R.id.webView) as WebView?)?.setWebViewClient(mWebViewClient)
        if (!isNeedTitle) {
            (view?.findViewById<View>(R.id.webView) as WebView?)?.loadUrl(mUrl)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        var webSettings: WebSettings? = null
        // Taken from mContentView; the other callbacks find views through getView() instead.
        mWebView = mContentView?.findViewById<View>(R.id.webView) as WebView?
        mWebView?.webChromeClient = MyWebChromeClient()
        mWebView?.setDownloadListener(MyWebViewDownLoadListener())
        webSettings = mWebView?.settings
        // Consume long clicks on the page
        mWebView?.setOnLongClickListener { true }
        webSettings?.setSupportZoom(true)
        webSettings?.setBuiltInZoomControls(false)
        // Used together with overview mode, a wide viewport zooms the page out to fit the screen
        // width.
        webSettings?.setUseWideViewPort(true)
        webSettings?.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSettings?.setLoadWithOverviewMode(true)
        webSettings?.setJavaScriptEnabled(true)
        webSettings?.setSavePassword(false)
        webSettings?.setSaveFormData(true)
        webSettings?.setGeolocationEnabled(true)
        webSettings?.setDomStorageEnabled(true)

        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings?.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The WebView is taken out of its parent before destroy, so the layout never holds a
        // destroyed view.
        if (mWebView?.getParent() is ViewGroup) {
            (mWebView?.getParent() as ViewGroup).removeView(mWebView)
        }
        mWebView?.stopLoading()
        mWebView?.removeAllViews()
        mWebView?.destroy()
        // Once this is null, the bridge handler ignores incoming messages.
        mWebView = null
    }

    override fun getLayoutRes(): Int {
        return R.layout.custom_webview
    }

    fun getWebView(): WebView? {
        return mWebView
    }

    inner class MyWebViewClient(webView: WebView?) : WVJBWebViewClient(webView) {

        init {
            // The data is parsed as JSON and only "action" changes behaviour. For example,
            // {"action":"close"} finishes the activity. If the JSON is malformed, the exception is
            // swallowed and action stays empty, so nothing happens.
            this.registerHandler("submitFromWeb", WVJBWebViewClient.WVJBHandler { data, callback ->
                if (mWebView != null) {
                    LogUtil.log(TAG, data?.toString())
                    var action = ""
                    try {
                        val jsonObject = JSONObject(data?.toString())
                        action = jsonObject.optString("action")
                        val jsonStr = jsonObject.optString("value")
                        var nextTitle = ""
                        var js_url = ""
                        val encode = jsonObject.optBoolean("encode")
                        val needLogin = jsonObject.optBoolean("need_login")
                        if (jsonObject.has("next_title")) {
                            nextTitle = jsonObject.optString("next_title")
                        }
                        if (encode) {
                            js_url = URLDecoder.decode(jsonStr, "utf-8")
                        }
                    } catch (e: Exception) {
                    }

                    if (!TextUtils.isEmpty(action)) {
                        when (action) {
                            "close" -> activity.finish()
                        }
                    }
                }
            })
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // On API 23 and higher, these three descriptions are only logged and the method
            // returns early, so the page and the error panel stay as they are.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (error.description == "net::ERR_NAME_NOT_RESOLVED") {
                    Log.e(TAG, "onReceivedError: code:${error.errorCode}, " + "desc:${error.description}, request:${request.url}")
                    return
                } else if (error.description == "net::ERR_UNKNOWN_URL_SCHEME") {
                    Log.e(TAG, "onReceivedError: code:${error.errorCode}, " + "desc:${error.description}, request:${request.url}")
                    return
                } else if (error.description == "net::ERR_CONNECTION_RESET") {
                    Log.e(TAG, "onReceivedError: code:${error.errorCode}, " + "desc:${error.description}, request:${request.url}")
                    return
                }
            }

            // The error view is shown only when the WebView already has a URL and the page itself
            // failed; a failed image or script leaves the page shown.
            if (!view.url.isNullOrBlank() && request.isForMainFrame) {
                // Stops the onPageFinished call that follows from making the failed page visible
                // again.
                flagLoadSuccess = false
                val errorConsoleView = getView()?.findViewById<View>(R.id.error_console) as ErrorView?
                errorConsoleView?.visibility = View.VISIBLE
                errorConsoleView?.showErrorView(ErrorView.ERROR_VIEW_TYPE_ABNORMAL)
                // Each error replaces the click listener. Clicking shows the loading state again
                // and reloads, and the resulting onPageStarted resets the flag.
                errorConsoleView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        (getView()?.findViewById<View>(R.id.error_console) as ErrorView?)?.showProcess(true)
                        (getView()?.findViewById<View>(R.id.error_console) as ErrorView?)?.visibility = if (isPosting) View.VISIBLE else View.GONE
                        view.reload()
                    }
                })
                // Hides the view held as webView, so only the error panel is seen.
                webView?.visibility = View.GONE
                (getView()?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?)?.isRefreshing = false
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // Example: start, then a main-frame error, then finished leaves the flag false, so the
            // error panel stays up. Start then finished with no error shows the page and stops the
            // refresh spinner.
            if (flagLoadSuccess && webView != null) {
                webView?.visibility = View.VISIBLE
                val errorConsoleView = getView()?.findViewById<View>(R.id.error_console) as ErrorView?
                errorConsoleView?.visibility = View.GONE
                val web_view_refresh = getView()?.findViewById<View>(R.id.web_view_refresh) as SwipeRefreshLayout?
                web_view_refresh?.isRefreshing = false
            }
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Reset on every load, so a successful retry after an error can show the page again.
            flagLoadSuccess = true
        }
    }

    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // At 100 the bar is hidden. Any other value, such as 40, makes the bar visible again
            // if it was hidden and sets it to that value.
            if (newProgress == 100) {
                getView()?.findViewById<ProgressBar>(R.id.web_view_progressbar)?.visibility = View.GONE
            } else {
                if (getView()?.findViewById<ProgressBar>(R.id.web_view_progressbar)?.visibility == View.GONE) {
                    getView()?.findViewById<ProgressBar>(R.id.web_view_progressbar)?.visibility = View.VISIBLE
                }
                getView()?.findViewById<ProgressBar>(R.id.web_view_progressbar)?.setProgress(newProgress)
            }
        }
    }

    /**
     * The WebView itself never downloads anything; each download URL is passed to another app
     * instead.
     */
    inner class MyWebViewDownLoadListener : DownloadListener {
        override fun onDownloadStart(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
            LogUtil.log(TAG, "url=" + url)
            LogUtil.log(TAG, "userAgent=" + userAgent)
            LogUtil.log(TAG, "contentDisposition=" + contentDisposition)
            LogUtil.log(TAG, "mimetype=" + mimetype)
            LogUtil.log(TAG, "contentLength=" + contentLength)
            // Downloads are handed to another app through ACTION_VIEW. If no app handles the URI,
            // the download is dropped.
            val uri = Uri.parse(url)
            // ACTION_VIEW on the raw download URL lets the system pick an app for it.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }

    companion object {

        /**
         * The log tag differs from the class name, so logs must be filtered by this string.
         */
        private val TAG = "WebViewFragment"

        fun newInstance(url: String): WebFragment {
            val bundle = Bundle()
            val fragment = WebFragment()
            // The bundle stays empty; the URL lives only in the mUrl field, not in the arguments.
            fragment.arguments = bundle
            fragment.mUrl = url
            return fragment
        }
    }
}
