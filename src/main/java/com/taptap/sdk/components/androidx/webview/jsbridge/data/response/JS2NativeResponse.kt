/*
 * Result holder with a success flag, plus optional data and error-message strings that both
 * default to null.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

data class JS2NativeResponse(
    val success: Boolean,
    val data: String? = null,
    val errorMsg: String? = null,
)
