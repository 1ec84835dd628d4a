/*
 * Sends achievement increment and unlock requests through the shared post helper and reports each
 * outcome to a caller-supplied callback. Each method builds a body map, suspends until post
 * returns a Result, then passes success to onSuccess and failure to onFail. Callers must invoke
 * them from a coroutine.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.bean.AchievementResponse
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

object TapAchievementApi {

    /**
     * Increment achievement progress
     * API path: POST {host}/achievement/v1/increment
     */
    suspend fun incrementSteps(
        achievementId: String,
        steps: Int = 0,
        callback: TapTapCallback<AchievementResponse>
    ) {
        val response = post<AchievementResponse>(
            path = "/achievement/v1/increment",
            body = mutableMapOf<String, Any>().apply {
                put("achievement_id", achievementId)
                // steps defaults to 0, so a call that omits it sends a zero increment.
                put("steps", steps)
            }
        )
        // Only one callback method runs per request; a failure that is not a TapTapException is
        // wrapped, keeping its message or falling back to "increment error".
        response.onSuccess { resp ->
            callback.onSuccess(resp)
        }.onFailure { error ->
            when (error) {
                is TapTapException -> callback.onFail(error)
                else -> callback.onFail(TapTapException(error.message ?: "increment error"))
            }
        }
    }

    /**
     * Unlock achievement
     * API path: POST {host}/achievement/v1/unlock
     */
    suspend fun unlockAchievement(
        achievementId: String,
        callback: TapTapCallback<AchievementResponse>
    ) {
        val response = post<AchievementResponse>(
            path = "/achievement/v1/unlock",
            body = mutableMapOf<String, Any>().apply {
                put("achievement_id", achievementId)
            }
        )
        // Failures are handled the same way as in incrementSteps, with "unlock error" as the
        // fallback message.
        response.onSuccess { resp ->
            callback.onSuccess(resp)
        }.onFailure { error ->
            when (error) {
                is TapTapException -> callback.onFail(error)
                else -> callback.onFail(TapTapException(error.message ?: "unlock error"))
            }
        }
    }
}
