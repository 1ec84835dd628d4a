/*
 * Fans WebViewClient callbacks out to a list of clients, calling them in the order they were
 * added. Clients are registered with add, which can be chained, and dropped with remove or clear.
 * For URL loading, the results of all clients are combined with OR. Page-finished, SSL error and
 * load error events are passed to every client with the same arguments.
 */
package com.taptap.sdk.components.androidx.webview.client

import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

/**
 * 组合式WebView的WebViewClient实现
 *
 */
class CompositeWebViewClient internal constructor(): WebViewClient() {
    private val clients: MutableList<WebViewClient> = mutableListOf()

    fun add(client: WebViewClient): CompositeWebViewClient {
        clients.add(client)
        return this
    }

    fun remove(client: WebViewClient) {
        clients.remove(client)
    }

    fun clear() {
        clients.clear()
    }

    /**
     * Every added client sees the URL; the WebView leaves the load when any of them handled it.
     */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // map calls every client before any checks the results, so no client is skipped after
        // another returns true. With no clients the result is false.
        return clients.map { client -> client.shouldOverrideUrlLoading(view, url) }.any { it }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // This has the same rule as the String overload: all clients run, true if any returns
        // true, and false when the list is empty.
        return clients.map { client -> client.shouldOverrideUrlLoading(view, request) }.any { it }
    }

    override fun onPageFinished(view: WebView, url: String) {
        // The base implementation runs first, then each added client runs in insertion order.
        super.onPageFinished(view, url)
        clients.forEach { client ->
            client.onPageFinished(view, url)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The same handler goes to every client. This method calls neither proceed nor cancel on
        // it, so the added clients decide.
        clients.forEach { client ->
            client.onReceivedSslError(view, handler, error)
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        clients.forEach { client ->
            client.onReceivedError(view, errorCode, description, failingUrl)
        }
    }

    /**
     * This overload only exists on API 23 and above; older devices use the deprecated errorCode
     * overload above.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        clients.forEach { client ->
            client.onReceivedError(view, request, error)
        }
    }
}
