package com.taptap.sdk.moment.legacy.utils

/** Hands the moment page's events (an action and its data) to the one registered receiver, at once. */
class SimpleLocalBroadcastManager private constructor() {
    @Volatile
    private var receiver: ((action: String, data: Map<String, Any?>) -> Unit)? = null

    fun registerReceiver(receiver: (action: String, data: Map<String, Any?>) -> Unit) {
        this.receiver = receiver
    }

    fun unRegisterReceiver() {
        receiver = null
    }

    fun sendBroadcast(action: String, data: Map<String, Any?>) {
        receiver?.invoke(action, data)
    }

    companion object {
        private val instance = SimpleLocalBroadcastManager()

        @JvmStatic
        fun getInstance(): SimpleLocalBroadcastManager = instance
    }
}
