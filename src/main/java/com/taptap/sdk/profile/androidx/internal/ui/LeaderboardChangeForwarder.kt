/*
 * Passes each leaderboard selection change unchanged to UserProfileViewModel.onLeaderboardChange,
 * carrying the selected board's id and name plus the user id and name, which may be null.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel

internal class LeaderboardChangeForwarder(private val viewModel: UserProfileViewModel) :
    LeaderboardCallback {

    override fun onLeaderboardChange(
        selectedLeaderboardId: String,
        selectedLeaderBoardName: String,
        userId: Long?,
        userName: String?
    ) {
        viewModel.onLeaderboardChange(selectedLeaderboardId, selectedLeaderBoardName, userId, userName)
    }
}
