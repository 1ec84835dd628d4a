/*
 * A serializable record that pairs a callback id and a handler name with optional JSON data.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * When decoding, a missing data field becomes null through its default.
 */
@Serializable
internal data class RawJSResponse(
    val callbackId: String,
    val handlerName: String,
    val data: JsonElement? = null
)
