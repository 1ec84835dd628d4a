package com.taptap.sdk.leaderboard.callback

/**
 * 处理接口响应，包含成功和失败的情况
 */
abstract class TapTapLeaderboardResponseCallback<T> : ITapTapLeaderboardResponseCallback<T> {
    /**
     * 请求成功的回调
     */
    override fun onSuccess(ret: T) {
        //默认空实现
    }

    /**
     * 请求失败的回调，返回错误码和错误信息
     */
    override fun onFailure(code: Int, message: String) {
        //默认空实现
    }
}
