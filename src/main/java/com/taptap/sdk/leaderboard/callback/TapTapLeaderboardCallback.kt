package com.taptap.sdk.leaderboard.callback

/**
 * Told of results that reach no call's own callback, such as NOT_LOGIN (500102).
 */
interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
