/*
 * Wraps UserProfileApi so that callers pass plain IDs. Profile lookups turn the IDs into a query
 * map, and follow or unfollow wrap the user ID in a request body. Each method is a suspend call
 * that returns the API response unchanged.
 */
package com.taptap.sdk.profile.internal.repo

import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse
import com.taptap.sdk.profile.internal.network.api.UserProfileApi
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse

internal class UserProfileRepository(
    private val apiService: UserProfileApi
) {

    suspend fun getUserProfile(openId: String, unionId: String): UserProfileResponse {
        val params = HashMap<String, String>()
        // Empty IDs are left out, so passing only openId sends just open_id, and with both IDs
        // empty the map is empty.
        if (openId.isNotEmpty()) {
            params["open_id"] = openId
        }
        if (unionId.isNotEmpty()) {
            params["union_id"] = unionId
        }
        return apiService.getUserProfile(params)
    }

    suspend fun follow(userId: String): FriendshipResponse {
        return apiService.follow(FollowRequest(userId))
    }

    suspend fun unfollow(userId: String): FriendshipResponse {
        return apiService.unfollow(UnfollowRequest(userId))
    }
}
