/*
 * Defines the two leaderboard collections, each with a string label; from() turns a label back
 * into a collection.
 */
package com.taptap.sdk.leaderboard.data.request

/**
 * 排行榜集合
 */
enum class LeaderboardCollection {
    /**
     * 好友榜
     */
    FRIENDS {
        override val label: String
            get() = "friends"
    },

    /**
     * 公共榜
     */
    PUBLIC {
        override val label: String
            get() = "public"
    },

    ;

    /**
     * 集合标识
     */
    abstract val label: String

    companion object {
        /**
         * 从标识符获取集合枚举
         * @param value 集合标识符
         * @return 集合枚举，默认返回 [PUBLIC]
         */
        fun from(value: String): LeaderboardCollection {
            // Each call builds a new label-to-value map, and matching is exact: from("Friends") or
            // from("") returns PUBLIC.
            return values().associateBy { it.label }[value] ?: PUBLIC
        }
    }
}
