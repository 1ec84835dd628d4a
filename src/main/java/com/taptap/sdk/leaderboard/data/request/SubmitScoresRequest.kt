/*
 * Request body for submitting scores, serialized as an object whose submit_scores array holds
 * leaderboard_id and score pairs.
 */
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubmitScoresRequest(
    @SerialName("submit_scores") val scores: List<ScoreItem>
) {
    @Serializable
    data class ScoreItem(
        @SerialName("leaderboard_id") val leaderboardId: String,
        @SerialName("score") val score: Long
    )
}
