package com.taptap.sdk.components.androidx.webview.jsbridge

/** The page a JS call came from; handlers answer it with scripts. */
interface JSContext {
    fun evaluateJavascript(script: String)
}
