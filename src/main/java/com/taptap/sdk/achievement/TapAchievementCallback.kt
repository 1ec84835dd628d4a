package com.taptap.sdk.achievement

/**
 * Results of unlock and increment: success codes 70001 (unlocked) and 70002 (progress), failures
 * with the achievement id and an error code (80000-80100).
 */
interface TapAchievementCallback {
    fun onAchievementSuccess(code: Int, result: TapTapAchievementResult? = null)

    fun onAchievementFailure(achievementId: String, errorCode: Int, errorMessage: String)
}
