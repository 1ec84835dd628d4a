/*
 * Opens the leaderboard filter dialog for a host fragment. The leaderboard ID and SDK user ID are
 * wrapped into filter arguments, the callback is passed through, and the dialog is shown on the
 * fragment's activity.
 */
package com.taptap.sdk.leaderboard.androidx

import androidx.fragment.app.Fragment
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardFilterDialogFragment
import com.taptap.sdk.leaderboard.api.LeaderboardService
import com.taptap.sdk.leaderboard.data.model.LeaderboardFilterArguments
import com.taptap.sdk.servicemanager.annotation.Service

/**
 * 排行榜服务实现（androidx 版本）
 * 使用 androidx.fragment.app.Fragment
 */
@Service
class LeaderboardServiceImpl : LeaderboardService {

    override fun showLeaderboard(
        fragment: Fragment,
        leaderboardId: String,
        sdkUserId: String,
        callback: LeaderboardCallback
    ) {
        val dialog = AndroidxLeaderboardFilterDialogFragment.newInstance(LeaderboardFilterArguments(leaderboardId, sdkUserId), callback)
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        dialog.show(fragment.requireActivity())
    }
}
