/*
 * Models the server's reply to a score submission for kotlinx.serialization decoding, as a list of
 * per-leaderboard results that may carry a score outcome.
 */
package com.taptap.sdk.leaderboard.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing results key decodes to an empty list instead of failing.
 */
@Serializable
data class SubmitScoresResponse(
    @SerialName("results")
    val items: List<Item> = emptyList()
) {

    /**
     * When score_result is absent, score stays null, so callers must null-check it.
     */
    @Serializable
    data class Item(
        @SerialName("leaderboard_id")
        val leaderboardId: String = "",
        @SerialName("openid")
        val openId: String = "",
        @SerialName("period_token")
        val periodToken: String = "",
        @SerialName("score_result")
        val score: Score? = null,
        @SerialName("unionid")
        val unionId: String = ""
    ){

        /**
         * If new_best is absent, newBest defaults to false.
         */
        @Serializable
        data class Score(
            @SerialName("new_best")
            val newBest: Boolean = false,
            @SerialName("raw_score")
            val rawScore: Long = 0L,
            @SerialName("score_display")
            val scoreDisplay: String = ""
        )
    }
}
