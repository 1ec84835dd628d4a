/*
 * Builds leaderboard page URLs from the initializer's configured base URL and forwards score
 * queries and submissions to LeaderboardApi. Each suspend method turns its arguments into a query
 * map or request body, makes one API call and returns the response as is. The three score loaders
 * also add the collection's label under the "collection" key.
 */
package com.taptap.sdk.leaderboard.repository

import android.net.Uri
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.RawLeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.service.LeaderboardApi

class LeaderboardRepository(
    private val apiService: LeaderboardApi,
    private val initializerService: InitializerService
) {
    /**
     * Returns "about:blank" when the configured base URL is empty or only whitespace. Otherwise it
     * appends leaderboard_id and collection to that base as encoded query parameters, with no
     * network call.
     */
    fun getLeaderboardUrl(leaderboardId: String, collection: String): String {
        val leaderboardBaseUrl = initializerService.leaderboardUrl
        return if (leaderboardBaseUrl.isBlank()) "about:blank" else Uri.parse(leaderboardBaseUrl)
            .buildUpon()
            .appendQueryParameter("leaderboard_id", leaderboardId)
            .appendQueryParameter("collection", collection)
            .build().toString()
    }

    suspend fun getUserScores(userId: String): LeaderboardGroupResponse {
        // Sends the user id under the sdk_user_id query key.
        val query = hashMapOf("sdk_user_id" to userId)
        return apiService.getUserScores(query)
    }

    suspend fun loadLeaderboardScores(
        baseUrl: String,
        collection: LeaderboardCollection,
        query: Map<String, String>,
    ): RawLeaderboardScoresResponse {
        val fullPath = baseUrl + "/leaderboard/v1/scores"
        // Map plus builds a new map in which this entry replaces any "collection" key the caller
        // passed, and the caller's map is left unchanged. The two methods below merge the
        // collection the same way.
        val updatedQuery = query + mapOf("collection" to collection.label)
        return apiService.loadLeaderboardScores(fullPath, updatedQuery)
    }

    suspend fun loadCurrentPlayerLeaderboardScore(
        collection: LeaderboardCollection,
        query: Map<String, String>
    ): UserScoreResponse {
        return apiService.loadCurrentPlayerLeaderboardScore(
            "my-score",
            query + mapOf("collection" to collection.label)
        )
    }

    suspend fun loadPlayerCenteredScores(
        collection: LeaderboardCollection,
        query: Map<String, String>
    ): RawLeaderboardScoresResponse {
        return apiService.loadPlayerCenteredScores(
            "user-centered-scores",
            query + mapOf("collection" to collection.label)
        )
    }

    suspend fun submitScores(scores: List<SubmitScoresRequest.ScoreItem>): SubmitScoresResponse {
        return apiService.submitScores(SubmitScoresRequest(scores))
    }
}
