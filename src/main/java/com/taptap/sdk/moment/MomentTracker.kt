/*
 * Records lifecycle events of moment operations as business logs: init, start, success, fail and
 * cancel. Each track method builds a string map led by func_name and, except for init, session_id.
 * It merges the caller's params, encodes the map into one JSON string and sends it under the
 * single key args through reportBizLog. reportBizLog logs locally first, then forwards to an
 * openlog handle obtained lazily from the OpenLogService that ServiceManager resolves. When that
 * handle is null, the event is only logged locally.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.serialization.encodeToString

object MomentTracker {
    init {
        // Referencing the object forces its initialization before any service lookup through
        // ServiceManager below.
        ServiceManagerComponent
    }

    /**
     * Resolved once on first access and then shared, with lazy's default mode synchronizing that
     * first resolution.
     */
    internal val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }

    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog("TapMoment", "4.10.7")
    }

    private fun reportBizLog(action: String, params: Map<String, String> = mapOf()) {
        TapLogger.logi("TapMomentLog", "reportBizLog: action=$action, params=$params")
        // The first parameter keeps its default value
        loggerHelper?.reportBusinessLog(action = action, properties = params)
    }

    internal fun trackInit() {
        val params = mutableMapOf<String, String>()
        params["func_name"] = "init"
        val args = try {
            // Any exception is logged and yields null, so args carries the fixed text json convert
            // error instead of the call failing.
            TapJson.json.encodeToString<Map<String, String>>(params)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("init", mapOf(
            "args" to (args ?: "json convert error")
        ))
    }

    internal fun trackStart(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        val logParams = mutableMapOf<String, String>()
        logParams["func_name"] = funcName
        logParams["session_id"] = sessionId
        // Caller params are merged last, so they overwrite the two fixed keys; passing session_id
        // to x replaces the sessionId argument.
        logParams.putAll(params)
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(logParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("start", mapOf(
            "args" to (args ?: "json convert error")
        ))
    }

    internal fun trackSuccess(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        val logParams = mutableMapOf<String, String>()
        logParams["func_name"] = funcName
        logParams["session_id"] = sessionId
        logParams.putAll(params)
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(logParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("success", mapOf(
            "args" to (args ?: "json convert error")
        ))
    }

    internal fun trackFail(funcName: String, sessionId: String, params: Map<String, String> = mapOf(), errorCode: Int? = null, errorMsg: String? = null) {
        val logParams = mutableMapOf<String, String>()
        logParams["func_name"] = funcName
        logParams["session_id"] = sessionId
        logParams.putAll(params)
        // Error fields are added after params, so they win on key clashes, and each is left out
        // when null; errorCode 404 becomes error_code to 404.
        if (errorCode != null) {
            logParams["error_code"] = errorCode.toString()
        }
        if (errorMsg != null) {
            logParams["error_msg"] = errorMsg
        }
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(logParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("fail", mapOf(
            "args" to (args ?: "json convert error")
        ))
    }

    /**
     * Same map layout and encoding as trackStart; only the action name cancel differs.
     */
    internal fun trackCancel(funcName: String, sessionId: String, params: Map<String, String> = mapOf()) {
        val logParams = mutableMapOf<String, String>()
        logParams["func_name"] = funcName
        logParams["session_id"] = sessionId
        logParams.putAll(params)
        val args = try {
            TapJson.json.encodeToString<Map<String, String>>(logParams)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog("cancel", mapOf(
            "args" to (args ?: "json convert error")
        ))
    }
}
