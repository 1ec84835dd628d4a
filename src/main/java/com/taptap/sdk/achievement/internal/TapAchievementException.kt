/*
 * Holds an error message together with the related achievement id, which defaults to empty.
 */
package com.taptap.sdk.achievement.internal

public class TapAchievementException(
    public val message: String?,
    public val achievementId: String = ""
)
