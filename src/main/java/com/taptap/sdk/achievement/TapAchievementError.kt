/*
 * Pairs an achievement error code, which defaults to -1, with an error message.
 */
package com.taptap.sdk.achievement

data class TapAchievementError(
    val errorCode: Int = -1,
    val errorMessage: String = ""
)
