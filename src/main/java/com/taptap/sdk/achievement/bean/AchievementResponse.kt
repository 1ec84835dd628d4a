/*
 * Deserialized response with one achievement and an optional platinum achievement, null when the
 * JSON omits it.
 */
package com.taptap.sdk.achievement.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AchievementResponse(
    val achievement: AchievementInfo,
    @SerialName("platinum_achievement")
    val platinumAchievement: AchievementInfo? = null
)
