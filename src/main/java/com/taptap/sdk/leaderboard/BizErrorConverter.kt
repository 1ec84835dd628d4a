/*
 * Turns any failure from a leaderboard call into a LeaderboardError. Network exceptions are sorted
 * by their API error string, and every other throwable becomes UNKNOWN with its own message.
 */
package com.taptap.sdk.leaderboard

import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.leaderboard.data.error.ErrorCode
import com.taptap.sdk.leaderboard.data.error.LeaderboardError

object BizErrorConverter {
    fun convert(error: Throwable): LeaderboardError {
        return if (error is TapNetworkException) {
            // Only "business_code_error" keeps the server's numeric code, through
            // ErrorCode.fromCode. "insufficient_scope" maps to INSUFFICIENT_SCOPES and any other
            // string maps to UNKNOWN; all three keep the server message.
            when (error.err.apiErr.err) {
                // 业务错误
                "business_code_error" -> {
                    LeaderboardError(ErrorCode.fromCode(error.err.code), error.err.msg)
                }
                // 权限无效
                "insufficient_scope" -> {
                    LeaderboardError(ErrorCode.INSUFFICIENT_SCOPES, error.err.msg)
                }
                // 其它错误
                else -> {
                    LeaderboardError(ErrorCode.UNKNOWN, error.err.msg)
                }
            }
        } else {
            // A non-network throwable with a null message gets the fixed fallback text.
            LeaderboardError(ErrorCode.UNKNOWN, error.message ?: "未知错误")
        }
    }
}
