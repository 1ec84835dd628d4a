/*
 * Handles a close-status request from the page: it reads "status" from the JSON data as a boolean,
 * passes it to the callback on the main thread, then reports success.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context

import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive

class NativeCloseHandler(
    override val action: String,
    override val context: Context,
    private val callback: ((Boolean) -> Unit)
) :
    JSHandler {

    override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
        // Data must be a JSON object; a decode failure propagates out of handle.
        val json = Json.decodeFromString<JsonObject>(request.data)
        // A missing status means true; any text other than "true" (case-insensitive) gives false,
        // so "1" yields false.
        val needShow = json["status"]?.jsonPrimitive?.content?.toBoolean() ?: true
        // The handler resumes only after the callback has returned on Main.
        withContext(Dispatchers.Main) { callback.invoke(needShow) }
        return JS2NativeResponse(
            success = true
        )
    }
}
