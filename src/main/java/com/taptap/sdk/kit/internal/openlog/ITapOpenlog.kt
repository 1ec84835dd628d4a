package com.taptap.sdk.kit.internal.openlog

/** A module's business-event log. */
interface ITapOpenlog {
    fun reportBusinessLog(logStore: String? = null, action: String, properties: Map<String, String>)
}
