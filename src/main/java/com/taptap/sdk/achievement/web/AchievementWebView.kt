/*
 * Exchanges JSON messages with its page through a named JavaScript interface, and injects the
 * bridge script after every page load. Page calls arrive off the main thread and are posted onto
 * it. There they are parsed and routed by handler name to a handler from the map. A handler's
 * answer is posted back as a script call carrying the page's callback id.
 */
package com.taptap.sdk.achievement.web

import android.content.Context
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.taptap.sdk.kit.internal.logError
import org.json.JSONObject

/**
 * The achievement page's web view, with a WebViewJavascriptBridge-style exchange: the page calls
 * `WebViewJavascriptBridge.callHandler(name, data, callback)`, which sends
 * {handlerName, data, callbackId} here; the registered handler's result goes back to the page as
 * {responseId, responseData}.
 */
class AchievementWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    /**
     * Keyed by handler name; registering the same name again replaces the earlier handler.
     */
    private val handlers = mutableMapOf<String, WebViewJsbHandler>()

    init {
        addJavascriptInterface(this, JS_INTERFACE)
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Runs after every finished load, so each new page gets the bridge. The script
                // itself returns early when the page already defines WebViewJavascriptBridge.
                view.evaluateJavascript(BRIDGE_JS, null)
            }
        }
    }

    fun registerHandler(name: String, handler: WebViewJsbHandler) {
        handlers[name] = handler
    }

    /** A message from the page (a JSON [WebViewJavascriptBridgeMessage]); handled on the main thread. */
    @JavascriptInterface
    fun send(json: String) {
        // post moves the work onto the view's UI thread, where handlers run and evaluateJavascript
        // may be called.
        post { handleMessage(json) }
    }

    internal fun handleMessage(json: String) {
        // Malformed JSON is logged and dropped. A missing or empty callbackId becomes null, and a
        // missing handlerName becomes an empty name.
        val message = try {
            JSONObject(json).run {
                WebViewJavascriptBridgeMessage(
                    data = opt("data"),
                    callbackId = optString("callbackId").ifEmpty { null },
                    handlerName = optString("handlerName")
                )
            }
        } catch (e: Exception) {
            logError("AchievementWebView bad message: $json", e)
            return
        }
        // A message for a name with no handler is ignored, so the page's callback never fires.
        val handler = handlers[message.handlerName] ?: return
        handler.handleData(message.data, object : WebViewJsbResultCallback {
            override fun onResult(result: String) {
                // Without a callbackId the page asked for no answer, so the result is dropped.
                val callbackId = message.callbackId ?: return
                respond(WebViewJavascriptBridgeMessage(responseId = callbackId, responseData = result))
            }
        })
    }

    private fun respond(message: WebViewJavascriptBridgeMessage) {
        val json = JSONObject()
            .put("responseId", message.responseId)
            .put("responseData", message.responseData)
            .toString()
        // JSONObject.quote makes the JSON text a JavaScript string literal, which
        // _handleMessageFromNative parses back. Posting keeps evaluateJavascript on the UI thread
        // even when onResult comes from another thread.
        post { evaluateJavascript("window.WebViewJavascriptBridge._handleMessageFromNative(${JSONObject.quote(json)})", null) }
    }

    companion object {
        private const val JS_INTERFACE = "AchievementJsBridge"

        /**
         * Callback ids join a counter and the current time. A callback is deleted once answered,
         * so each callback runs at most once.
         */
        private const val BRIDGE_JS = """(function() {
  if (window.WebViewJavascriptBridge) return;
  var callbacks = {}, uid = 0;
  window.WebViewJavascriptBridge = {
    callHandler: function(handlerName, data, callback) {
      var message = {handlerName: handlerName, data: data};
      if (callback) {
        message.callbackId = 'cb_' + (++uid) + '_' + Date.now();
        callbacks[message.callbackId] = callback;
      }
      window.$JS_INTERFACE.send(JSON.stringify(message));
    },
    _handleMessageFromNative: function(json) {
      var message = JSON.parse(json);
      var callback = callbacks[message.responseId];
      if (callback) {
        delete callbacks[message.responseId];
        callback(message.responseData);
      }
    }
  };
  document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
})();"""
    }
}
