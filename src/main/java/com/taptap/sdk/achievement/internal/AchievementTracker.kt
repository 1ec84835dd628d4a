/*
 * Reports achievement SDK business events (init, start, success and fail) through an open-log
 * reporter that the service manager supplies on first use. Each tracker builds a string map of the
 * function name, the session id and any optional fields. It encodes that map as JSON and passes it
 * to reportBizLog under an "args" key, where it is logged and sent inside runAsync. If encoding
 * throws, the exception is logged and the text "json convert error" is sent instead.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.common.services.OpenLogService
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.openlog.ITapOpenlog
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.Job
import kotlinx.serialization.encodeToString

object AchievementTracker {
  init {
    // Make sure the service manager component is initialised before services are looked up
    ServiceManagerComponent
  }

  /**
   * The cast throws if the lookup gives back null or an object of another type.
   */
  private val openLogService: OpenLogService by lazy {
    ServiceManager.getService(OpenLogService::class.java) as OpenLogService
  }

  /**
   * When obtainOpenlog gives null, reportBizLog still writes the local log line but sends nothing.
   */
  private val loggerHelper: ITapOpenlog? by lazy {
    openLogService.obtainOpenlog("TapAchievement", "4.10.7")
  }

  /**
   * Every tracker below discards the returned Job.
   */
  private fun reportBizLog(action: String, paramMap: Map<String, String> = emptyMap()): Job =
    runAsync {
      TapLogger.i("reportBizLog: action=$action, params=$paramMap")
      loggerHelper?.reportBusinessLog(null, action, paramMap)
    }

  /**
   * Each optional field is added only when present, so trackFail("unlock", "s1", errorCode = 5)
   * encodes {"func_name":"unlock","session_id":"s1","error_code":"5"}.
   */
  internal fun trackFail(funcName: String, sessionId: String, achievementId: String = "", errorCode: Int? = null, error: String? = null) {
    val argsMap = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
    errorCode?.let { argsMap["error_code"] = it.toString() }
    error?.let { argsMap["error_msg"] = it }
    if (achievementId.isNotEmpty()) {
      argsMap["achievement_id"] = achievementId
    }
    val args = try {
      TapJson.json.encodeToString<Map<String, String>>(argsMap)
    } catch (e: Exception) {
      TapLogger.loge("TapJson", null, e)
      null
    }
    reportBizLog("fail", mapOf("args" to (args ?: "json convert error")))
  }

  /**
   * Unlike the other trackers, this one sends no session id.
   */
  internal fun trackInit() {
    val argsMap = mutableMapOf("func_name" to "init")
    val args = try {
      TapJson.json.encodeToString<Map<String, String>>(argsMap)
    } catch (e: Exception) {
      TapLogger.loge("TapJson", null, e)
      null
    }
    reportBizLog("init", mapOf("args" to (args ?: "json convert error")))
  }

  internal fun trackStart(funcName: String, sessionId: String, achievementId: String = "") {
    val argsMap = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
    if (achievementId.isNotEmpty()) {
      argsMap["achievement_id"] = achievementId
    }
    val args = try {
      TapJson.json.encodeToString<Map<String, String>>(argsMap)
    } catch (e: Exception) {
      TapLogger.loge("TapJson", null, e)
      null
    }
    reportBizLog("start", mapOf("args" to (args ?: "json convert error")))
  }

  /**
   * The payload matches trackStart's; only the "success" action differs.
   */
  internal fun trackSuccess(funcName: String, sessionId: String, achievementId: String = "") {
    val argsMap = mutableMapOf("func_name" to funcName, "session_id" to sessionId)
    if (achievementId.isNotEmpty()) {
      argsMap["achievement_id"] = achievementId
    }
    val args = try {
      TapJson.json.encodeToString<Map<String, String>>(argsMap)
    } catch (e: Exception) {
      TapLogger.loge("TapJson", null, e)
      null
    }
    reportBizLog("success", mapOf("args" to (args ?: "json convert error")))
  }
}
