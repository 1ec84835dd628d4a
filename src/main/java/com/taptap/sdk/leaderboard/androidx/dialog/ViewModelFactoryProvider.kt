/*
 * Supplies a ViewModelProvider.Factory on each call by building a new LeaderboardFactory from
 * LeaderboardInitializeTask's sdkOptions.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import androidx.lifecycle.ViewModelProvider

import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.LeaderboardFactory

internal object ViewModelFactoryProvider : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return LeaderboardFactory(LeaderboardInitializeTask.sdkOptions)
    }
}
