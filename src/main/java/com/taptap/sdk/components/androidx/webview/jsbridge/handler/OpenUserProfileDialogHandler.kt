/*
 * Reads "open_id" from the request's JSON data, passes it to the callback and reports success.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context

import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class OpenUserProfileDialogHandler(
    override val action: String,
    override val context: Context,
    private val callback: ((String) -> Unit)
) :
    JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        val json = Json.decodeFromString<JsonObject>(request.data)
        // A missing key gives an empty string; a non-primitive value makes jsonPrimitive throw.
        val openId = json["open_id"]?.jsonPrimitive?.content ?: ""
        // Runs on the caller's coroutine context with no switch to the main thread.
        callback.invoke(openId)
        return JS2NativeResponse(
            success = true
        )
    }
}
