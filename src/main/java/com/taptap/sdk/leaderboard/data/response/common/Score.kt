package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's place on a board; both fields are absent when the user has no score there.
 */
@Serializable
data class Score(
    val rank: Long? = null,
    @SerialName("rank_display") val rankDisplay: String? = null,
)
