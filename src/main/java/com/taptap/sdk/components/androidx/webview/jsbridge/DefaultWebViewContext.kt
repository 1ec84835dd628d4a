/*
 * Runs scripts in a WebView by launching each evaluateJavascript call in its own MainScope on the
 * main dispatcher, and ignores the script's result.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge

import android.webkit.WebView

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DefaultWebViewContext(private val webView: WebView) : JSContext {
    private val coroutineScope = MainScope()

    override fun evaluateJavascript(script: String) {
        coroutineScope.launch {
            webView.evaluateJavascript(script) {}
        }
    }
}
