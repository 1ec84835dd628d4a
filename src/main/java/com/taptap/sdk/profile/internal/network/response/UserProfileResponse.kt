/*
 * Declares the JSON shape of a user profile reply, which kotlinx.serialization decodes into nested
 * data classes, with each SerialName mapping a snake_case key to a Kotlin property.
 */
package com.taptap.sdk.profile.internal.network.response

import com.taptap.sdk.common.model.Image
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reply missing friendship, spent_tips or user fails to decode, because those three have no
 * defaults; a missing achievement becomes an all-zero Achievement and a missing leaderboard
 * becomes null.
 */
@Serializable
internal data class UserProfileResponse(
    val achievement: Achievement = Achievement(),
    val friendship: Friendship,
    val leaderboard: Leaderboard? = null,
    @SerialName("spent_tips")
    val spentTips: String,
    val user: User,
) {
    @Serializable
    internal data class Achievement(
        @SerialName("achievements_total")
        val achievementsTotal: Int = 0,
        @SerialName("completed_count")
        val completedCount: Int = 0,
        @SerialName("has_platinum")
        val hasPlatinum: Boolean = false,
    )

    /**
     * Both flags are nullable, so a key absent from the JSON stays null and remains distinct from
     * an explicit false.
     */
    @Serializable
    internal data class Friendship(
        @SerialName("followed_by")
        val followedBy: Boolean? = null,
        val following: Boolean? = null,
    )

    @Serializable
    internal data class Leaderboard(
        @SerialName("leaderboard_id")
        val leaderboardId: String = "",
        @SerialName("leaderboard_name")
        val leaderboardName: String = "",
        val score: Score = Score(),
    ) {
        /**
         * A missing rank stays null, while a missing rank_display becomes empty text.
         */
        @Serializable
        internal data class Score(
            val rank: Int? = null,
            @SerialName("rank_display")
            val rankDisplay: String = "",
        )
    }

    /**
     * Every property has a default, so an empty JSON object decodes to empty strings, no badges
     * and both status flags false.
     */
    @Serializable
    internal data class User(
        val alias: String = "",
        val avatar: String = "",
        @SerialName("background_image")
        val backgroundImage: Image? = null,
        val badges: List<Image> = emptyList(),
        @SerialName("follow_source")
        val followSource: String = "",
        @SerialName("is_deactivated")
        val isDeactivated: Boolean = false,
        @SerialName("is_deleted")
        val isDeleted: Boolean = false,
        val name: String = "",
        @SerialName("sdk_user_id")
        val sdkUserId: String = "",
    )
}
