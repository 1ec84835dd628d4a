/*
 * Fans a WebView's progress updates out to every added WebChromeClient, in the order they were
 * added. Only onProgressChanged is forwarded; every other callback keeps the base WebChromeClient
 * behaviour.
 */
package com.taptap.sdk.components.androidx.webview.client

import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * 组合式WebView的WebChromeClient实现
 *
 */
class CompositeChromeClient internal constructor() : WebChromeClient() {
    private val clients: MutableList<WebChromeClient> = mutableListOf()

    /**
     * Returns this so that add calls can be chained. A client added twice is called twice.
     */
    fun add(client: WebChromeClient): CompositeChromeClient {
        clients.add(client)
        return this
    }

    fun remove(client: WebChromeClient) {
        clients.remove(client)
    }

    fun clear() {
        clients.clear()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        clients.forEach {
            it.onProgressChanged(view, newProgress)
        }
    }
}
