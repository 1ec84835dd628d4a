/*
 * Turns each stage of a rep call into a business event. The track functions build a flat string
 * map, and reportBizLog encodes it to JSON. The result goes, under the single property "args", to
 * an open-log logger that is looked up once through ServiceManager.
 */
package com.taptap.sdk.rep.internal

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

/** The rep module's business events: init, and the start, success and fail of each call. */
internal object RepTracker {
    /**
     * Referencing the object runs its loading of the service factories, so OpenLogService can be
     * found later.
     */
    init {
        ServiceManagerComponent
    }

    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    /**
     * When this is null, events reach only the local log line and are not reported.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapRep", "4.10.7")
    }

    private fun reportBizLog(action: String, params: Map<String, String>) {
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        TapLogger.logi("TapRepLog", "reportBizLog: action=$action, params=$params")
        // If encoding failed, the event is still sent, with a fixed error text as its args.
        loggerHelper?.reportBusinessLog(action = action, properties = mapOf("args" to (args ?: "json convert error")))
    }

    fun trackInit() {
        reportBizLog("init", mapOf("func_name" to "init"))
    }

    fun trackStart(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        // Map plus lets an entry in params replace func_name or session_id under the same key.
        reportBizLog("start", mapOf("func_name" to funcName, "session_id" to sessionId) + params)
    }

    fun trackSuccess(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        reportBizLog("success", mapOf("func_name" to funcName, "session_id" to sessionId) + params)
    }

    fun trackFail(funcName: String, sessionId: String, params: Map<String, String> = mapOf(), errorCode: Int, errorMsg: String) {
        // The error fields are added last, so they win over same-named params. For example, code
        // 404 and message "x" add error_code "404" and error_msg "x".
        reportBizLog("fail", mapOf("func_name" to funcName, "session_id" to sessionId) + params +
            mapOf("error_code" to errorCode.toString(), "error_msg" to errorMsg))
    }
}
