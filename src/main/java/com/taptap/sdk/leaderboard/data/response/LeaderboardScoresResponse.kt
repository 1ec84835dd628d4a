/*
 * Deserializable page of scores, optionally with its leaderboard, plus the next_page string.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * scores and next_page lack defaults, so decoding fails without them.
 */
@Serializable
data class LeaderboardScoresResponse(
        val leaderboard: Leaderboard? = null,
        val scores: List<Score>,
        @SerialName("next_page") val nextPage: String
)
