/*
 * Supplies the androidx dialog to the leaderboard UI layer: every createLeaderboardDialog call
 * builds a new PlatformLeaderboardDialogFragment from the given arguments.
 */
package com.taptap.sdk.leaderboard.androidx

import com.taptap.sdk.leaderboard.androidx.dialog.PlatformLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment
import com.taptap.sdk.leaderboard.ui.ILeaderboardFactory

/**
 * Androidx 实现的 Leaderboard Factory
 */
class AndroidxLeaderboardFactory: ILeaderboardFactory {

    override fun createLeaderboardDialog(arguments: LeaderboardDialogArguments): ILeaderboardDialogFragment {
        return PlatformLeaderboardDialogFragment.newInstance(arguments)
    }
}
