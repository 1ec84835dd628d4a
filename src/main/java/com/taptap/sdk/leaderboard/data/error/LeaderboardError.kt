/*
 * Pairs an ErrorCode with a human-readable failure message.
 */
package com.taptap.sdk.leaderboard.data.error

data class LeaderboardError(val errorCode: ErrorCode, val message: String)
