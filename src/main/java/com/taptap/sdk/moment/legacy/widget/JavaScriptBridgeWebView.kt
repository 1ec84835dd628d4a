package com.taptap.sdk.moment.legacy.widget

import android.content.Context
import android.webkit.WebView

/** The moment page's web view. */
class JavaScriptBridgeWebView(context: Context) : WebView(context) {

    /** Receives the answer (JSON text) to a call of the page. */
    fun interface WebViewJavascriptBridgeResponseCallback {
        fun onResult(data: String)
    }
}
