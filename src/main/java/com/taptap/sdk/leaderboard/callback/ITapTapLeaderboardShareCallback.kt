package com.taptap.sdk.leaderboard.callback

/**
 * 榜单页分享回调
 */
interface ITapTapLeaderboardShareCallback {
    /** The shared image was written to [localPath]. */
    fun onShareSuccess(localPath: String)

    fun onShareFailed(error: Throwable)
}
