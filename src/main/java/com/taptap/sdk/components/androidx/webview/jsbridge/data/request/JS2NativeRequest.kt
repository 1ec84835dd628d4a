/*
 * Carries one call from JavaScript to native code: its JSContext, an action name and a data
 * string.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext

data class JS2NativeRequest(
    val jsContext: JSContext,
    val action: String,
    val data: String
)
