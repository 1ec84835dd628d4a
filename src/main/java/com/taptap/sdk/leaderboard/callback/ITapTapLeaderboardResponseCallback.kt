/*
 * Carries one call's result, or its failure code and message.
 */
package com.taptap.sdk.leaderboard.callback

/**
 * 接口响应回调
 */
interface ITapTapLeaderboardResponseCallback<T> {
    fun onSuccess(ret: T)

    fun onFailure(code: Int, message: String)
}
