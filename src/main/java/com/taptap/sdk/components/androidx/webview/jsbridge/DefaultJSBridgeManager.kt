/*
 * Routes JavaScript-to-native requests to handlers, keyed by their action string, through one
 * shared instance. Registering a handler for an action that is already taken replaces the old
 * handler. Handler failures come back as an unsuccessful response.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge

import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse

class DefaultJSBridgeManager private constructor() : JSBManager {
    private val handlers = mutableMapOf<String, JSHandler>()

    override suspend fun execute(request: JS2NativeRequest): JS2NativeResponse {
        // An unknown action makes error() throw IllegalStateException outside the try, so the
        // exception reaches the caller instead of becoming a failure response.
        val handler = handlers[request.action]
            ?: error("JSBridge handler not found for action: ${request.action}")

        return try {
            handler.handle(request)
        } catch (e: Exception) {
            // A handler exception becomes success false, with the exception's message as errorMsg.
            JS2NativeResponse(success = false, errorMsg = e.message)
        }
    }

    override fun registerHandler(handler: JSHandler) {
        handlers[handler.action] = handler
    }

    /**
     * Removes the handler registered for [action].
     */
    override fun unregisterHandler(action: String) {
        handlers.remove(action)
    }

    companion object {
        @Volatile
        private var INSTANCE: DefaultJSBridgeManager? = null

        /**
         * The volatile read skips the lock once the instance is set. The second check inside
         * synchronized stops two racing threads from each creating an instance.
         */
        fun getInstance(): DefaultJSBridgeManager = INSTANCE ?: synchronized(this) {
            INSTANCE ?: DefaultJSBridgeManager().also { INSTANCE = it }
        }
    }
}
