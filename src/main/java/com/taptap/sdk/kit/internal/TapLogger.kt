package com.taptap.sdk.kit.internal

import android.util.Log

/** The SDK's log: Logcat, with verbose/debug/info only while the options enable the log. */
object TapLogger {

    private const val TAG = "TapSDK"

    @JvmStatic
    var enableLog = false

    @JvmStatic
    fun logv(tag: String, message: String?) {
        if (enableLog) Log.v(tag, message.orEmpty())
    }

    @JvmStatic
    fun logd(tag: String, message: String?) {
        if (enableLog) Log.d(tag, message.orEmpty())
    }

    @JvmStatic
    fun logi(tag: String, message: String?) {
        if (enableLog) Log.i(tag, message.orEmpty())
    }

    @JvmStatic
    fun i(message: String?) = logi(TAG, message)

    /** Warnings are always written; [force] also writes them to the SDK's file log. */
    @JvmStatic
    fun logw(tag: String, message: String?, force: Boolean = false) {
        Log.w(tag, message.orEmpty())
        if (force) TapSdkFileLogger.writeLog(Log.WARN, "", tag, message.orEmpty())
    }

    @JvmStatic
    @JvmOverloads
    fun loge(tag: String, message: String? = null, throwable: Throwable? = null) {
        Log.e(tag, message ?: throwable?.message.orEmpty(), throwable)
    }
}

fun logInfo(message: String) = TapLogger.logi("TapSDK", message)

fun logError(message: String, throwable: Throwable? = null) = TapLogger.loge("TapSDK", message, throwable)
