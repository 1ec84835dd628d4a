package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import com.taptap.sdk.leaderboard.data.response.common.Score
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 用户成绩响应
 * @param currentUserScore 当前用户成绩
 * @param leaderboard 排行榜信息
 */
@Serializable
public data class UserScoreResponse(
    @SerialName("current_user_score")
    val currentUserScore: Score? = null,

    val leaderboard: Leaderboard? = null,
)
