/*
 * Robolectric tests that start the web screen and check what it shows and how it reacts. Each test
 * builds the screen through web, which puts every pair in the intent as a string extra and runs
 * the activity through create, start and resume. The first test reaches the JavaScript interface
 * registered as "WVJBInterface" by reflection and sends it messages; only an action of "close" may
 * finish the screen. The second test calls the web client's error callback directly, telling a
 * failed sub-resource apart from a failed main page.
 */
package com.meltavex.zhangfei.views.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient.ERROR_CONNECT
import android.widget.TextView
import com.meltavex.zhangfei.AppTestSupport
import com.meltavex.zhangfei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Web pages and the bridge's close action. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
    /**
     * With no pairs the intent carries no URL and no title; when setup() returns, the views are
     * inflated and the first load has been requested.
     */
    private fun web(vararg extras: Pair<String, String>): WebActivity {
        val intent = Intent()
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadsUrlWithTitleAndThePagesCloseMessageFinishesIt() {
        val a = web("web_url" to "http://127.0.0.1:18080/page", "web_title" to "说明")
        assertEquals("说明", a.findViewById<TextView>(R.id.title_text).text.toString())
        val webView = a.findViewById<WebView>(R.id.webView)
        assertEquals("http://127.0.0.1:18080/page", shadowOf(webView).lastLoadedUrl)

        // The bridge is the object the page sees; the test does not know its class, so it looks up
        // the method to call on it at run time.
        val bridge = shadowOf(webView).getJavascriptInterface("WVJBInterface")
        // The method takes three String parameters; it is invoked below with the handler name, a
        // JSON payload and an empty third argument.
        val send = bridge.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java)
        send.isAccessible = true
        send.invoke(bridge, "submitFromWeb", "{\"action\":\"other\"}", "")
        // The condition is already true; the call gives the "other" message the same waiting step
        // the "close" message gets below, before isFinishing is read.
        AppTestSupport.waitUntil { true }
        assertFalse(a.isFinishing)
        send.invoke(bridge, "submitFromWeb", "{\"action\":\"close\"}", "")
        AppTestSupport.waitUntil { a.isFinishing }

        // Without a web_title extra the whole title bar is hidden, not just left blank.
        assertEquals(View.GONE, web("web_url" to "http://127.0.0.1:18080/page").findViewById<View>(R.id.title_layout).visibility)
    }

    @Test
    fun aFailedImageLeavesThePageAndAFailedPageShowsTheNetworkError() {
        val a = web("web_url" to "http://127.0.0.1:18080/page")
        val webView = a.findViewById<WebView>(R.id.webView)
        // fail hands the client a made-up GET request and a connection error; only the main-frame
        // flag and the path change between the two calls.
        fun fail(mainFrame: Boolean, path: String) = shadowOf(webView).webViewClient.onReceivedError(webView,
            object : WebResourceRequest {
                override fun getUrl() = Uri.parse("http://127.0.0.1:18080/$path")
                override fun isForMainFrame() = mainFrame
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            },
            object : WebResourceError() {
                override fun getErrorCode() = ERROR_CONNECT
                override fun getDescription() = "net::ERR_FAILED"
            })
        // A failed image inside the page must leave the web view showing.
        fail(false, "logo.png")
        assertEquals(View.VISIBLE, webView.visibility)
        // Once the page itself fails, the web view is hidden and a network error text takes its
        // place.
        fail(true, "page")
        assertEquals(View.GONE, webView.visibility)
        assertTrue(AppTestSupport.visibleTexts(a).contains("网络异常"))
    }
}
