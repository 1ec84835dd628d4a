/*
 * Reports the update dialog's view and click events to the open-log service. Each event's args
 * JSON holds the shared session_id followed by the page and button fields.
 */
package com.taptap.sdk.update.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.serializer

/** The update dialog's views and clicks, all under one session id (also put into the update links). */
internal object UpdateTracker {
    init {
        ServiceManagerComponent
    }

    /**
     * Made once on first read and kept for the process, so every event from this object carries
     * the same id.
     */
    val sessionId: String by lazy { generateSessionId() }

    private val loggerHelper: ITapOpenlog? by lazy {
        (ServiceManager.getService(OpenLogService::class.java) as OpenLogService).obtainOpenlog("TapUpdate", "4.10.7")
    }

    fun trackView(page: String) {
        reportBizLog("view", mapOf("page_name" to page))
    }

    fun trackClick(page: String, button: String) {
        reportBizLog("click", mapOf("page_name" to page, "button_name" to button))
    }

    private fun reportBizLog(action: String, params: Map<String, String>) {
        val args = try {
            val json = TapJson.json
            // The session id is put first, so a param named session_id would replace it.
            json.encodeToString(json.serializersModule.serializer<Map<String, String>>(), mapOf("session_id" to sessionId) + params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        TapLogger.logi("TapUpdateLog", "reportBizLog: action=$action, args=$args")
        // If encoding failed, the event still goes out with a fixed error text. With no logger,
        // only the local log line remains.
        loggerHelper?.reportBusinessLog(action = action, properties = mapOf("args" to (args ?: "json convert error")))
    }
}
