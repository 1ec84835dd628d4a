package com.taptap.sdk.kit.internal.callback

/** Told which leaderboard the user picked in the leaderboard dialog. */
interface LeaderboardCallback {
    fun onLeaderboardChange(
        selectedLeaderboardId: String,
        selectedLeaderBoardName: String,
        userId: Long?,
        userName: String?
    )
}
