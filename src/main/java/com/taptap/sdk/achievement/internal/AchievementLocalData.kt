/*
 * Serializable record of one pending achievement action; -1 and empty defaults mark unset fields.
 */
package com.taptap.sdk.achievement.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class AchievementLocalData(
    val achievementId: String = "",
    val achievementType: Int = -1,
    val steps: Int = -1,
    val timestamp: Long = 0,
    val sessionId: String = ""
)
