package com.meltavex.zhangfei.views.activity

import android.content.Intent
import android.view.View
import android.webkit.WebView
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

/** Job 27: web pages and the bridge's close action. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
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

        val bridge = shadowOf(webView).getJavascriptInterface("WVJBInterface")
        val send = bridge.javaClass.getMethod("send", String::class.java, String::class.java, String::class.java)
        send.isAccessible = true
        send.invoke(bridge, "submitFromWeb", "{\"action\":\"other\"}", "")
        AppTestSupport.waitUntil { true }
        assertFalse(a.isFinishing)
        send.invoke(bridge, "submitFromWeb", "{\"action\":\"close\"}", "")
        AppTestSupport.waitUntil { a.isFinishing }

        assertEquals(View.GONE, web("web_url" to "http://127.0.0.1:18080/page").findViewById<View>(R.id.title_layout).visibility)
    }
}
