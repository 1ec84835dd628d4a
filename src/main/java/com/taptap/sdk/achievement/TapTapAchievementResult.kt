/*
 * Describes an achievement result, with its type defaulting to NORMAL and its step count to 0.
 */
package com.taptap.sdk.achievement

data class TapTapAchievementResult(
    val achievementId: String,
    val achievementName: String,
    val achievementType: TapTapAchievementType = TapTapAchievementType.NORMAL,
    val currentSteps: Long = 0L
)
