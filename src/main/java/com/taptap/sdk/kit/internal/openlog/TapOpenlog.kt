package com.taptap.sdk.kit.internal.openlog

import android.util.Log
import com.taptap.sdk.common.services.OpenLogService

/** Writes each module's business events to Logcat (tag "TapOpenlog"). */
class TapOpenlog(private val module: String, private val version: String) : ITapOpenlog {
    override fun reportBusinessLog(logStore: String?, action: String, properties: Map<String, String>) {
        Log.i("TapOpenlog", "[$module $version]${logStore?.let { " $it" } ?: ""} action=$action, properties=$properties")
    }
}

/** The OpenLogService registered by default (see com.taptap.sdk.services.Sdk_tap_kit_ServiceFactory). */
class TapOpenLogServiceImpl : OpenLogService {
    override fun obtainOpenlog(module: String, version: String): ITapOpenlog = TapOpenlog(module, version)
}
