/*
 * Deserializable payload listing leaderboards organized into named groups.
 */
package com.taptap.sdk.leaderboard.data.response

import com.taptap.sdk.leaderboard.data.response.common.Leaderboard
import kotlinx.serialization.Serializable

@Serializable
data class LeaderboardGroupResponse(val groups: List<Group> = emptyList()) {
    /**
     * Absent fields decode as an empty list and an empty name.
     */
    @Serializable
    data class Group(val leaderboards: List<Leaderboard> = emptyList(), val name: String = "")
}
