package com.taptap.sdk.leaderboard.api

import androidx.fragment.app.Fragment
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.servicemanager.ServiceManager

/**
 * The leaderboard picker, for other modules (registered by the leaderboard's service factory).
 */
interface LeaderboardService : ServiceManager.Service {
    /** Shows the picker over [fragment]'s activity; the board picked goes to [callback]. */
    fun showLeaderboard(fragment: Fragment, leaderboardId: String, sdkUserId: String, callback: LeaderboardCallback)
}
