/*
 * Decodes an achievement record with snake_case keys through kotlinx.serialization, and every
 * field has a default, so absent keys still decode.
 */
package com.taptap.sdk.achievement.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AchievementInfo(
    @SerialName("current_steps")
    val currentSteps: Long = 0L ,
    val id: String = "",
    val name: String = "",
    @SerialName("newly_unlocked")
    val newlyUnlocked: Boolean = false
)
