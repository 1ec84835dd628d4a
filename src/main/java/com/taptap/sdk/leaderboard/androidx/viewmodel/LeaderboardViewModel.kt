/*
 * Keeps the leaderboard screen's state in two flows: rank groups with the current selection, and a
 * web page URL. getUserScores fetches scores through the repository, maps them into RankState
 * groups and chooses a group to select. onGroupSelected and onLeaderboardSelected then change only
 * the selection. Failures other than cancellation are shown as a toast.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.leaderboard.androidx.data.RankState
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.leaderboard.ui.UiState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LeaderboardViewModel(
    private val repository: LeaderboardRepository,
) : ViewModel() {


    /**
     * Exposed read-only, and every write goes through update with copy, so groups and selection
     * change in one step.
     */
    private val _rankState = MutableStateFlow(RankState())
    val rankState: StateFlow<RankState> = _rankState.asStateFlow()


    /**
     * Stays Loading until getLeaderboardUrl stores the fetched URL as Success.
     */
    private val _webViewState = MutableStateFlow<UiState<String>>(UiState.Loading)
    val webViewState: StateFlow<UiState<String>> = _webViewState.asStateFlow()

    /**
     * The offline check comes first, so even a TapNetworkException shows the no-connection text
     * when there is no network. Otherwise the exception's own message is used, and any other error
     * gets the fallback.
     */
    private fun showErrorToast(e: Throwable, fallbackMessage: String) {
        val message = when {
            !NetworkUtil.isNetworkAvailable(TapTapKit.context) -> "当前无网络连接"
            e is TapNetworkException -> e.err.msg
            else -> {
                fallbackMessage
            }
        }
        message.showToast()
    }


    /**
     * 计算分组索引，支持指定首选索引
     */
    private fun calculateGroupIndex(
        groups: List<RankState.Group>,
        targetId: String,
        preferredIndex: Int = -1
    ): Int {
        // 首先尝试使用首选索引
        if (preferredIndex >= 0 && preferredIndex < groups.size) {
            // For example, with groups [A{x}, B{y}], target y and preferred 0, A lacks y, so the
            // search below returns 1.
            if (groups[preferredIndex].leaderboards.any { it.id == targetId }) {
                return preferredIndex
            }
        }

        // 查找第一个包含targetId的组
        val index = groups.indexOfFirst { group ->
            group.leaderboards.any { leaderboard -> leaderboard.id == targetId }
        }

        // If no group holds targetId, or groups is empty, this returns 0, so the result is not
        // always a valid index.
        return if (index >= 0) index else 0
    }

    fun getLeaderboardUrl(leaderboardId: String, collection: String) {
        viewModelScope.launch {
            val url = repository.getLeaderboardUrl(leaderboardId, collection)
            _webViewState.value = UiState.Success(url)
        }
    }

    fun getUserScores(sdkUserId: String, leaderboardId: String) {
        viewModelScope.launch {
            try {
                val leaderboardScoresPayload = repository.getUserScores(sdkUserId)


                val groups = leaderboardScoresPayload.groups.map { payloadGroup ->
                    RankState.Group(
                        leaderboards = payloadGroup.leaderboards.map { leaderboard ->
                            RankState.Group.Leaderboard(
                                id = leaderboard.id,
                                name = leaderboard.name,
                                rank = leaderboard.score?.rank,
                                rankDisplay = leaderboard.score?.rankDisplay,
                            )
                        },
                        name = payloadGroup.name,
                    )
                }


                // Passing the current selection as the preferred index keeps the user on the same
                // group after a refresh, as long as that group still holds the leaderboard.
                // selectedLeaderboardId is set even when no group contains it.
                _rankState.update { currentState ->
                    currentState.copy(
                        groups = groups,
                        selectedGroupIndex = calculateGroupIndex(
                            groups,
                            leaderboardId,
                            currentState.selectedGroupIndex
                        ),
                        selectedLeaderboardId = leaderboardId,
                    )
                }

            } catch (e: Throwable) {
                // A closed screen's cancellation is no failure.
                if (e is CancellationException) throw e
                showErrorToast(e, "获取排行榜数据失败")
            }
        }
    }

    fun onGroupSelected(index: Int) {
        // The index is stored without a range check against groups.
        _rankState.update {
            it.copy(selectedGroupIndex = index)
        }
    }


    /**
     * Only the leaderboard id changes, and selectedGroupIndex is left as it was.
     */
    fun onLeaderboardSelected(selectedLeaderboardId: String) {
        _rankState.update {
            it.copy(selectedLeaderboardId = selectedLeaderboardId)
        }
    }


}
