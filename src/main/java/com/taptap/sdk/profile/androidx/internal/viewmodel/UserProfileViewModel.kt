/*
 * Holds the state of a user profile card and turns actions on it into repository calls, service
 * calls and state updates. getUserProfile must run first: it sets Loading, fetches the profile and
 * maps it into UiState.Success, or sets UiState.Error and shows a toast. follow, unfollow and
 * onLeaderboardChange then rewrite fields of that Success value and leave any other state
 * untouched. Chat, invites and the leaderboard picker go to optional services found through
 * ServiceManager, and are skipped when a service is absent.
 */
package com.taptap.sdk.profile.androidx.internal.viewmodel

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.leaderboard.api.LeaderboardService
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileEvent
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileState
import com.taptap.sdk.profile.internal.repo.UserProfileRepository
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.profile.internal.utils.LoginHelper
import com.taptap.sdk.relation.api.RelationService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 用户详情 [ViewModel]
 */
internal class UserProfileViewModel(
    private val repository: UserProfileRepository,
) : ViewModel() {

    /**
     * Looked up on first use; the safe calls below make each action do nothing when the lookup
     * yields null.
     */
    private val relationService by lazy { ServiceManager.getService(RelationService::class.java) }
    private val leaderboardService by lazy { ServiceManager.getService(LeaderboardService::class.java) }

    init {
        // A bare reference to this object forces its initializer to run when the view model is
        // built, before any lazy service lookup.
        ServiceManagerComponent
    }

    /**
     * Starts as Loading, so collectors show loading until the first getUserProfile result; only
     * this class writes it, and readers get the read-only view below.
     */
    private val _userProfileState = MutableStateFlow<UiState<UserProfileState>>(UiState.Loading)
    val userProfileState: StateFlow<UiState<UserProfileState>> = _userProfileState.asStateFlow()

    /** One-off requests of the card's rows (the leaderboard row's click), collected by the fragment. */
    val events = MutableSharedFlow<UserProfileEvent>(extraBufferCapacity = 1)

    /**
     * 获取用户信息.
     */
    fun getUserProfile(openId: String, unionId: String) {
        // Worked out from the ids before the request starts, so it does not depend on the
        // response.
        val isSelf = LoginHelper.isPlayerSelf(openId, unionId)
        // Reset so that a repeated call, such as a retry after an error, shows loading again
        // instead of the old result.
        _userProfileState.value = UiState.Loading
        viewModelScope.launch {
            try {
                val response = repository.getUserProfile(openId, unionId)

                // Missing parts get fixed defaults: no background image gives an empty color and a
                // null url, no leaderboard gives an empty name and id with null ranks, and null
                // friendship flags count as false.
                _userProfileState.value = UiState.Success(
                    UserProfileState(
                        nickname = response.user.name,
                        avatarUrl = response.user.avatar,
                        backgroundAveColor = response.user.backgroundImage?.color ?: "",
                        backgroundUrl = response.user.backgroundImage?.url,
                        gameTime = response.spentTips,
                        achievementCompletedCount = response.achievement.completedCount,
                        achievementTotalCount = response.achievement.achievementsTotal,
                        hasPlatinum = response.achievement.hasPlatinum,
                        leaderboardName = response.leaderboard?.leaderboardName ?: "",
                        leaderboardId = response.leaderboard?.leaderboardId ?: "",
                        rank = response.leaderboard?.score?.rank,
                        rankDisplay = response.leaderboard?.score?.rankDisplay,
                        isFollowing = response.friendship.following ?: false,
                        followedBy = response.friendship.followedBy ?: false,
                        sdkUserId = response.user.sdkUserId,
                        isDeleted = response.user.isDeleted,
                        isDeactivated = response.user.isDeactivated,
                        isSelf = isSelf
                    )
                )
            } catch (e: Throwable) {
                // A closed screen's cancellation is no failure.
                if (e is CancellationException) throw e
                // Error replaces any earlier Success, so the card no longer holds the old profile.
                _userProfileState.value = UiState.Error(e.message ?: "获取用户信息失败")
                showErrorToast(e, "获取用户信息失败")
            }
        }
    }

    /**
     * 关注.
     */
    fun follow(userId: String) {
        viewModelScope.launch {
            try {
                val response = repository.follow(userId)
                // The response is applied only to a loaded profile; while the state is Loading or
                // Error the result is dropped and no tracking event is sent.
                _userProfileState.update {
                    if (it is UiState.Success) {
                        DefaultTrackEvent.Builder("follow")
                            .page("user_card")
                            .objectType("user")
                            .putExtras("follow_sdk_user_id", userId)
                            .build()
                            .submit()

                        // Both flags are taken from the server response rather than flipped
                        // locally, so mutual-follow status stays in step.
                        it.copy(
                            it.data.copy(
                                isFollowing = response.following,
                                followedBy = response.followedBy
                            )
                        )
                    } else it
                }
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine ends quietly when the scope is
                // cleared, without a toast.
                if (e is CancellationException) throw e
                showErrorToast(e, "关注失败")
            }
        }
    }

    /**
     * 取消关注.
     */
    fun unfollow(userId: String) {
        viewModelScope.launch {
            try {
                val response = repository.unfollow(userId)
                _userProfileState.update {
                    if (it is UiState.Success) {
                        // Same flow as follow, with its own event name and toast text.
                        DefaultTrackEvent.Builder("not_follow")
                            .page("user_card")
                            .objectType("user")
                            .putExtras("follow_sdk_user_id", userId)
                            .build()
                            .submit()

                        it.copy(
                            it.data.copy(
                                isFollowing = response.following,
                                followedBy = response.followedBy
                            )
                        )
                    } else it
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                showErrorToast(e, "取关失败")
            }
        }
    }

    /**
     * 与好友聊天.
     */
    fun chatFriend(userId: String) {
        // Hands the id to the relation service; nothing here reads a result or changes state.
        relationService?.chatFriend(userId)
    }

    /**
     * 邀请游戏.
     */
    fun inviteGame(userId: String) {
        relationService?.inviteGame(userId)
    }

    /**
     * 打开排行榜筛选弹窗.
     */
    fun openLeaderboardFilter(
        fragment: Fragment,
        leaderboardId: String,
        sdkUserId: String,
        callback: LeaderboardCallback
    ) {
        // Only forwards the fragment and callback; a chosen board changes the card only through
        // onLeaderboardChange.
        leaderboardService?.showLeaderboard(
            fragment,
            leaderboardId,
            sdkUserId,
            callback
        )
    }

    /**
     * 排行榜筛选.
     */
    fun onLeaderboardChange(
        selectedLeaderboardId: String,
        selectedLeaderBoardName: String,
        rank: Long?,
        rankDisplay: String?
    ) {
        // Swaps only the leaderboard fields of a loaded profile. The rank arrives as Long and
        // toInt keeps its low 32 bits, so 5L becomes 5 while values past Int range wrap.
        _userProfileState.update {
            if (it is UiState.Success) {
                it.copy(
                    it.data.copy(
                        leaderboardId = selectedLeaderboardId,
                        leaderboardName = selectedLeaderBoardName,
                        rank = rank?.toInt(),
                        rankDisplay = rankDisplay
                    )
                )
            } else it
        }
    }

    /**
     * Picks one message by priority: no network first, then the server's message, then the
     * caller's default. A TapNetworkException while offline shows the no-network text, not its own
     * message.
     */
    private fun showErrorToast(e: Throwable, defaultMsg: String) {
        val message = when {
            !NetworkUtil.isNetworkAvailable(TapTapKit.getContext()) -> "当前无网络连接"
            e is TapNetworkException -> e.err.msg
            else -> defaultMsg
        }
        showToast(message)
    }
}
