/*
 * Pairs each leaderboard failure with client and server codes, resolvable from a server code.
 */
package com.taptap.sdk.leaderboard.data.error

enum class ErrorCode(val clientCode: Int, val serverCode: Int) {
    // 排行榜期数已结算
    LEADERBOARD_PERIOD_EXPIRED(500000, 500000),

    // 榜单ID不存在
    LEADERBOARD_ID_NOT_FOUND(500001, 500001),

    // 提交或查询的分数或其他参数无效
    LEADERBOARD_INVALID_ARGUMENTS(500002, 500002),

    // 提交分数、用户基础信息没有权限
    INSUFFICIENT_SCOPES(500101, -1),

    // 当前用户未登录
    NOT_LOGIN(500102, -1),

    // 未定义的错误
    UNKNOWN(500199, -1);

    companion object {
        fun fromCode(code: Int): ErrorCode {
            // Three entries share serverCode -1; associateBy keeps the last, so -1 and unmatched
            // codes give UNKNOWN.
            return values().associateBy(ErrorCode::serverCode)[code] ?: UNKNOWN
        }
    }
}
