package com.taptap.sdk.leaderboard.callback

/**
 * 处理分享回调的能力
 */
abstract class TapTapLeaderboardShareCallback : ITapTapLeaderboardShareCallback {
    /**
     * 分享成功
     */
    override fun onShareSuccess(localPath: String) {
        //默认空实现
    }

    /**
     * 分享失败
     */
    override fun onShareFailed(error: Throwable) {
        //默认空实现
    }
}
