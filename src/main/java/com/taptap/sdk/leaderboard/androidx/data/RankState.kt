/*
 * Keeps the group list, a selected group index and a selected leaderboard id, and derives fresh
 * copies of groups and leaderboards whose isSelected flags come from those two fields, overriding
 * any stored flag each time they are read.
 */
package com.taptap.sdk.leaderboard.androidx.data

import com.taptap.sdk.components.androidx.adapter.core.SameModel

/**
 * 排行版状态
 */
data class RankState(
    val groups: List<Group> = emptyList(),
    val selectedGroupIndex: Int = -1,
    val selectedLeaderboardId: String? = null,
) {

    /**
     * 已计算好选中状态的groups数组
     */
    val computedGroups: List<Group>
        get() = groups.mapIndexed { index, group ->
            group.copy(isSelected = index == selectedGroupIndex)
        }

    /**
     * 已计算好选中状态的curLeaderboards数组
     */
    val computedLeaderboards: List<Group.Leaderboard>
        get() = (curSelectedGroup?.leaderboards ?: emptyList()).map {
            // A null selectedLeaderboardId matches no id here, so every leaderboard comes out
            // unselected.
            it.copy(isSelected = it.id == selectedLeaderboardId)
        }

    /**
     * getOrNull turns the default index -1, or any index past the end, into null.
     */
    val curSelectedGroup: Group?
        get() = groups.getOrNull(selectedGroupIndex)

    val curSelectedLeaderboard: Group.Leaderboard?
        get() = curSelectedGroup?.leaderboards?.firstOrNull { it.id == selectedLeaderboardId }

    data class Group(
        val leaderboards: List<Leaderboard>,
        val name: String,
        val isSelected: Boolean = false,
    ) : SameModel {

        /**
         * Keyed by name, so two groups sharing a name get the same uniqueId.
         */
        override var uniqueId: String = name

        data class Leaderboard(
            val id: String,
            val name: String,
            val rank: Long?,
            val rankDisplay: String?,
            val isSelected: Boolean = false,
        ) : SameModel {

            /**
             * Keyed by id, not by the display name.
             */
            override var uniqueId: String = id
        }
    }
}
