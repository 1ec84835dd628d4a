/*
 * Reports Cloud Save lifecycle events (init, start, fail, success) as business logs through an
 * open-log instance fetched from the service manager. Each track method runs inside runAsync,
 * builds a string map of arguments and encodes it to JSON. It then passes the JSON to reportBizLog
 * under a single "args" key. If encoding throws, the error is logged and the fixed text "json
 * convert error" is sent in its place.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.cloudsave.internal.extensions.runAsync
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString

internal object CloudSaveTracker {

    /**
     * Resolved only on the first access of loggerHelper, not when the object itself is created.
     */
    private val openLogService: OpenLogService by lazy {
        ServiceManager.getService(OpenLogService::class.java) as OpenLogService
    }
    /**
     * Nullable: when obtainOpenlog yields null, reports are skipped and only the local logInfo
     * line remains.
     */
    private val loggerHelper: ITapOpenlog? by lazy {
        openLogService.obtainOpenlog(
            "TapCloudSave",
            "4.10.7"
        )
    }

    init {
        // Touching the component object runs its initializer when this tracker loads, before any
        // lazy getService lookup.
        ServiceManagerComponent // 确保有单例存在
    }

    private fun reportBizLog(action: String, data: Map<String, String> = emptyMap()) {
        logInfo("reportBizLog: action=$action, params=$data")
        // The first argument is always passed as null, and the action becomes the event name.
        loggerHelper?.reportBusinessLog(null, action, data)
    }

    /**
     * 初始化埋点
     */
    fun trackInit() = runAsync {
        val args = mutableMapOf(
            "func_name" to "init",
        )
        val argsJson = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }
        reportBizLog(
            "init",
            mapOf("args" to (argsJson ?: "json convert error"))
        )
    }

    /**
     * 流程开始节点埋点
     */
    fun trackStart(funcName: String, sessionId: String) = runAsync {
        // For example, trackStart("upload", "s1") sends args =
        // {"func_name":"upload","session_id":"s1"} under the action "start".
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        val argsJson = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "start",
            mapOf("args" to (argsJson ?: "json convert error"))
        )
    }

    /**
     * 流程结束失败节点埋点
     */
    fun trackFail(funcName: String, sessionId: String, errorCode: Int? = null, errorMessage: String? = null) = runAsync {
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        
        // Optional keys are added only when non-null. An errorCode of 404 is stored as the string
        // "404", so the map stays Map<String, String> for encoding.
        errorCode?.let {
            args["error_code"] = it.toString()
        }
        errorMessage?.let {
            args["error_msg"] = it
        }
        
        val argsJson = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "fail",
            mapOf("args" to (argsJson ?: "json convert error"))
        )
    }

    /**
     * 流程结束成功节点埋点
     */
    fun trackSuccess(funcName: String, sessionId: String) = runAsync {
        val args = mutableMapOf(
            "func_name" to funcName,
            "session_id" to sessionId,
        )
        
        val argsJson = try {
            TapJson.json.encodeToString(args)
        } catch (e: Exception) {
            TapLogger.loge("TapJson", throwable = e)
            null
        }

        reportBizLog(
            "success",
            mapOf("args" to (argsJson ?: "json convert error"))
        )
    }
}
