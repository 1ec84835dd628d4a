/*
 * Receives JSON strings from page JavaScript through a WebView bridge method, decodes them into a
 * handler name and data, and runs them on the shared bridge manager, returning the response data
 * string to the page. A concurrent map of in-flight request keys and their start times makes an
 * identical call that arrives while the first is running get a fixed reply instead of running
 * again. Entries older than the timeout are purged at the start of each call, and cleanup()
 * empties the map. The manager call blocks the calling thread until it finishes.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.delegate

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultJSBridgeManager
import com.taptap.sdk.components.androidx.webview.jsbridge.DefaultWebViewContext
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.RawJSResponse
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString

class JavascriptInterfaceDelegate(private val webView: WebView) {

    companion object {
        private const val TAG = "JavascriptInterfaceDelegate"
        // 请求超时时间：5秒
        private const val REQUEST_TIMEOUT_MS = 5000L
    }

    private val jsBridgeManager = DefaultJSBridgeManager.getInstance()
    
    // 防重复调用机制 - 记录正在处理的请求
    private val processingRequests = ConcurrentHashMap<String, Long>()

    // 生成唯一的请求标识符（用于调试和日志）
    private val callIdCounter = AtomicLong(0)

    /**
     * Collects the keys of entries started more than REQUEST_TIMEOUT_MS ago, then removes them; an
     * entry stored at 1000 ms is removed by a call at 6001 ms (5001 > 5000) but kept at 6000 ms.
     */
    private fun cleanupTimeoutRequests() {
        val currentTime = System.currentTimeMillis()
        val timeoutKeys = processingRequests.entries
            .filter { currentTime - it.value > REQUEST_TIMEOUT_MS }
            .map { it.key }

        timeoutKeys.forEach { key ->
            processingRequests.remove(key)
            TapLogger.logi(TAG, "清理超时的JS请求: key=$key (超时${REQUEST_TIMEOUT_MS}ms)")
        }
    }

    /**
     * Drops every in-flight key regardless of age, so a later identical call is processed rather
     * than ignored, and logs only when something was removed.
     */
    fun cleanup() {
        val count = processingRequests.size
        processingRequests.clear()
        if (count > 0) {
            TapLogger.logi(TAG, "清理了 $count 个未完成的JS请求")
        }
    }

    /**
     * Returns the handler's data string, the fixed duplicate reply, or null when parsing or
     * execution throws.
     */
    @JavascriptInterface
    fun notice(params: String?): String? {
        val callId = callIdCounter.incrementAndGet()
        val currentTime = System.currentTimeMillis()

        TapLogger.logi(TAG, "[CallId: $callId] notice方法被调用, params: $params")

        return try {
            // 清理超时的请求记录
            cleanupTimeoutRequests()

            // Null params or a decode failure raises here and ends in the catch below, so the page
            // gets null.
            val rawResponse = params?.let { TapJson.json.decodeFromString<RawJSResponse>(it) }
                ?: error("parse raw js response failed, params: $params")

            // 生成请求唯一标识符：action + params的hash
            val requestKey = "${rawResponse.handlerName}_${params.hashCode()}"

            // 检查是否重复调用
            val existingTime = processingRequests.putIfAbsent(requestKey, currentTime)
            // putIfAbsent is atomic, so only one of two concurrent calls with the same handler
            // name and identical params string stores a key; the other gets this reply without
            // executing.
            if (existingTime != null) {
                TapLogger.logi(TAG, "[CallId: $callId] 检测到重复的JS调用: action=${rawResponse.handlerName}, 忽略重复请求")
                return "{\"success\": true, \"message\": \"duplicate request ignored\"}"
            }

            TapLogger.logi(TAG, "[CallId: $callId] 开始处理JS调用: action=${rawResponse.handlerName}")
            // Data falls back to "{}" when absent, so handlers that decode it as a JSON object get
            // an empty object.
            val interfaceRequest = JS2NativeRequest(
                jsContext = DefaultWebViewContext(webView),
                action = rawResponse.handlerName,
                data = rawResponse.data?.toString() ?: "{}"
            )

            // The finally removes the key even when execute throws; otherwise identical calls
            // would be ignored until the timeout purge.
            val interfaceResponse = try {
                // runBlocking holds the bridge thread until execute completes, which lets its
                // result be returned synchronously to JavaScript.
                runBlocking(Dispatchers.IO) {
                    jsBridgeManager.execute(request = interfaceRequest)
                }
            } finally {
                // 无论成功还是失败，都要清除重复调用检查键
                processingRequests.remove(requestKey)
                TapLogger.logi(TAG, "[CallId: $callId] 完成JS调用处理: action=${rawResponse.handlerName}")
            }

            TapLogger.logi(TAG, "[CallId: $callId] JS调用成功: action=${rawResponse.handlerName}")
            interfaceResponse.data
        } catch (e: Throwable) {
            TapLogger.loge(TAG, "[CallId: $callId] JS调用失败", e)
            null
        }
    }
}
