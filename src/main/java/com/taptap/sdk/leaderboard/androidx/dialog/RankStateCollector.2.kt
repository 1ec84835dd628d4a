package com.taptap.sdk.leaderboard.androidx.dialog

import androidx.recyclerview.widget.DiffUtil
import com.taptap.sdk.components.androidx.adapter.core.ListAdapter
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.data.RankState
import com.taptap.sdk.profile.internal.extension.getLanguage
import kotlinx.coroutines.flow.FlowCollector

/**
 * Feeds each RankState into the dialog's lists. Each list is filled once; later states only update
 * selection and scores.
 */
internal class RankStateCollector(
    private val fragment: AndroidxLeaderboardFilterDialogFragment
) : FlowCollector<RankState> {
    override suspend fun emit(value: RankState) {
        with(fragment) {
            // 更新左侧分类列表
            if (leftCategoryAdapter.getItems().isEmpty()) {
                leftCategoryAdapter.setItems(
                    value.leaderboardGroups.map { group ->
                        LeftCategoryItem(group)
                    },
                    object : DiffUtil.ItemCallback<LeftCategoryItem>() {
                        // Groups match on their group field; a content change compares the whole
                        // group.
                        override fun areItemsTheSame(
                            oldItem: LeftCategoryItem,
                            newItem: LeftCategoryItem
                        ): Boolean {
                            return oldItem.group.group == newItem.group.group
                        }

                        override fun areContentsTheSame(
                            oldItem: LeftCategoryItem,
                            newItem: LeftCategoryItem
                        ): Boolean {
                            return oldItem.group == newItem.group
                        }
                    })
            }

            // 更新右侧列表项
            val currentGroup = value.curSelectedLeaderboardGroup
            // Same fill-once rule, and it waits until a group is selected. Selecting a different
            // group later does not rebuild the list here.
            if (currentGroup != null && rightItemsAdapter.getItems().isEmpty()) {
                rightItemsAdapter.setItems(
                    currentGroup.leaderboards.map { board ->
                        RightBoardItem(
                            board,
                            value.userScore,
                            object : ClickCallback<RankBoard> {
                                override fun onClick(
                                    position: Int,
                                    adapter: ListAdapter,
                                    item: RankBoard?
                                ) {
                                    // Null items are ignored: no tracking, no navigation and no
                                    // dismiss.
                                    item?.let { leaderboard ->
                                        super.onClick(position, adapter, item)
                                        // The reported title follows the UI language. "zh-Hans" or
                                        // "zh" use hansName, "zh-Hant" uses hantName, and anything
                                        // else uses name.
                                        dialogTracker.page("user_card")
                                            .objectType("leader_board")
                                            .putCtx("data_leader_board_id", leaderboard.id)
                                            .putCtx(
                                                "data_leader_board_title",
                                                when (getLanguage(fragment.requireContext())) {
                                                    "zh-Hans","zh" -> leaderboard.tag.hansName
                                                    "zh-Hant" -> leaderboard.tag.hantName
                                                    else -> leaderboard.tag.name
                                                }
                                            )
                                            .track()
                                        // Uses requireContext, so it has to run while the fragment
                                        // is attached, before dismiss.
                                        LeaderboardInitializeTask.leaderboardApi.showLeaderboard(
                                            fragment.requireContext(),
                                            leaderboard.id
                                        )
                                        fragment.dismiss()
                                    }
                                }

                                override fun onExposure(
                                    position: Int,
                                    adapter: ListAdapter,
                                    item: RankBoard?
                                ) {
                                    item?.let { leaderboard ->
                                        super.onExposure(position, adapter, item)
                                        // Exposure reports the same id and title under the
                                        // "leader_board_view" object type.
                                        dialogTracker.page("user_card")
                                            .objectType("leader_board_view")
                                            .putCtx("data_leader_board_id", leaderboard.id)
                                            .putCtx(
                                                "data_leader_board_title",
                                                when (getLanguage(fragment.requireContext())) {
                                                    "zh-Hans","zh" -> leaderboard.tag.hansName
                                                    "zh-Hant" -> leaderboard.tag.hantName
                                                    else -> leaderboard.tag.name
                                                }
                                            )
                                            .track()
                                    }
                                }
                            })
                    },
                    object : DiffUtil.ItemCallback<RightBoardItem>() {
                        override fun areItemsTheSame(
                            oldItem: RightBoardItem,
                            newItem: RightBoardItem
                        ): Boolean {
                            // Rows match on board id. The content check also compares userScore,
                            // so a score change rebinds the row.
                            return oldItem.board.id == newItem.board.id
                        }

                        override fun areContentsTheSame(
                            oldItem: RightBoardItem,
                            newItem: RightBoardItem
                        ): Boolean {
                            return oldItem.board == newItem.board && oldItem.userScore == newItem.userScore
                        }
                    })

                // 数据加载完成后固定视图高度
                fixViewHeightAfterDataLoaded()
            }

            // 更新选中项目
            if (currentGroup != null && value.curSelectedLeaderboard != null) {
                // Runs only when both a group and a board are selected. Every left row is reset
                // and notified, and only the row whose group matches stays selected.
                leftCategoryAdapter.getItems().forEachIndexed { index, item ->
                    (item as LeftCategoryItem).isSelected =
                        item.group.group == currentGroup.group
                    leftCategoryAdapter.notify(index, 1)
                }
            }
            // 更新右侧项目的用户分数
            rightItemsAdapter.getItems().forEachIndexed { index, item ->
                (item as RightBoardItem).userScore = value.userScore
                // Every row is notified on every state, even when its score is unchanged.
                rightItemsAdapter.notify(index, 1)
            }
        }
    }
}
