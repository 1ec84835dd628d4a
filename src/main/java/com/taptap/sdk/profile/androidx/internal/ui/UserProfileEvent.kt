package com.taptap.sdk.profile.androidx.internal.ui

import androidx.fragment.app.Fragment

/** One-off requests of the card's rows, handled by the fragment. */
internal sealed class UserProfileEvent {
    /** Open the leaderboard itself (the user has no rank on it). */
    data class ShowLeaderboard(val leaderboardId: String) : UserProfileEvent()

    /** Open the leaderboard picker over [fragment] to switch the card's leaderboard. */
    data class ShowLeaderboardUserList(val leaderboardId: String, val fragment: Fragment) : UserProfileEvent()
}
