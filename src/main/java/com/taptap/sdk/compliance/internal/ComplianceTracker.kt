/*
 * Turns each compliance step into a business-log event made of an action name and a JSON string of
 * func_name, session_id and any extra fields. The event is always written to the local log, and it
 * is also reported under "args" when an open-log reporter could be obtained.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.serialization.serializer

/** The compliance module's business events (start, success, fail, cancel) to the open log. */
internal object ComplianceTracker {
    private val openLogService: ServiceManager.Service by lazy(OpenLogServiceProvider)

    /**
     * Resolved once, on the first event; when it is null, only the local log line is written.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        (openLogService as OpenLogService).obtainOpenlog("TapCompliance", TapComplianceInternal.VERSION)
    }

    fun trackStart(funcName: String, sessionId: String) = track("start", funcName, sessionId)

    fun trackSuccess(funcName: String, sessionId: String) = track("success", funcName, sessionId)

    fun trackFail(funcName: String, sessionId: String, errorCode: Int) =
        track("fail", funcName, sessionId, mapOf("error_code" to errorCode.toString()))

    fun trackCancel(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) =
        track("cancel", funcName, sessionId, params)

    private fun track(action: String, funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        // Map plus lets extras override func_name or session_id; for example, trackFail("startup",
        // "s1", 1030) gives {"func_name":"startup","session_id":"s1","error_code":"1030"}.
        val logParams = mapOf("func_name" to funcName, "session_id" to sessionId) + params
        val args = TapJson.json.encodeToString(TapJson.json.serializersModule.serializer<Map<String, String>>(), logParams)
        TapLogger.logi("TapComplianceLog", "reportBizLog: action=$action, params=$args")
        loggerHelper?.reportBusinessLog(action = action, properties = mapOf("args" to args))
    }
}
