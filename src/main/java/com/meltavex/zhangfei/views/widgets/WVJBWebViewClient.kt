/*
 * Messages from the page arrive on a browser thread through JsReceiver and are posted to the
 * WebView's thread. There they are dispatched to the handler registered under their name. The
 * handler's reply goes back into the page by evaluating a call to the injected script's
 * _handleResponse.
 */
package com.meltavex.zhangfei.views.widgets

import android.annotation.SuppressLint
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/**
 * WebViewClient with a small JS bridge. The page calls
 * `WebViewJavascriptBridge.callHandler(name, data, responseCallback)`; the handler registered under
 * that name gets data as JSON text, and what it passes to its callback is handed to
 * responseCallback. The page script is added after each page load; pages may wait for the
 * "WebViewJavascriptBridgeReady" document event.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
open class WVJBWebViewClient(protected val webView: WebView?) : WebViewClient() {

    fun interface WVJBResponseCallback {
        fun callback(data: Any?)
    }

    fun interface WVJBHandler {
        fun request(data: Any?, callback: WVJBResponseCallback)
    }

    /**
     * One handler per name; registering the same name again replaces the earlier handler.
     */
    private val handlers = HashMap<String, WVJBHandler>()

    init {
        webView?.settings?.javaScriptEnabled = true
        // The interface is added at construction, before pages load, because a WebView exposes a
        // newly added interface only from its next load on.
        webView?.addJavascriptInterface(JsReceiver(), INTERFACE_NAME)
    }

    fun registerHandler(handlerName: String, handler: WVJBHandler) {
        handlers[handlerName] = handler
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        // The script is injected after every load because each new page starts without the bridge.
        // Its own guard returns early if the bridge already exists, so injecting it again is
        // harmless.
        view.evaluateJavascript(BRIDGE_SCRIPT, null)
    }

    /**
     * Runs the handler on the WebView's thread; messages for unknown names are dropped.
     */
    private fun dispatch(handlerName: String?, data: String?, callbackId: String?) {
        val handler = handlers[handlerName ?: return] ?: return
        handler.request(data, WVJBResponseCallback { response ->
            if (!callbackId.isNullOrEmpty()) {
                // quote turns the reply's toString into a JS string literal, so the page always
                // receives a string: a reply of 42 arrives as "42", and a null reply arrives as
                // the empty string.
                val json = JSONObject.quote(response?.toString() ?: "")
                // This runs only when the page supplied a callback. The script deletes a stored
                // callback on its first reply, so a second reply with the same id is ignored.
                webView?.evaluateJavascript("WebViewJavascriptBridge._handleResponse('$callbackId', $json);", null)
            }
        })
    }

    private inner class JsReceiver {
        // Called on a WebView background thread.
        @JavascriptInterface
        fun send(handlerName: String?, data: String?, callbackId: String?) {
            webView?.post { dispatch(handlerName, data, callbackId) }
        }
    }

    companion object {
        private const val INTERFACE_NAME = "WVJBInterface"

        /**
         * Callbacks are numbered cb_1, cb_2 and so on. Data that is not a string is sent as JSON
         * text, with undefined sent as null.
         */
        private const val BRIDGE_SCRIPT = "(function(){" +
                "if(window.WebViewJavascriptBridge){return;}" +
                "var callbacks={};var uniqueId=0;" +
                "window.WebViewJavascriptBridge={" +
                "callHandler:function(name,data,responseCallback){" +
                "var id='';if(responseCallback){id='cb_'+(++uniqueId);callbacks[id]=responseCallback;}" +
                "$INTERFACE_NAME.send(name,typeof data==='string'?data:JSON.stringify(data===undefined?null:data),id);}," +
                "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};" +
                "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);" +
                "})();"
    }
}
