/*
 * Declares the leaderboard HTTP endpoints as Retrofit suspend functions, each returning the
 * decoded body or throwing on failure. Callers pass the path segment for the my-score and
 * centered-score calls and the query maps.
 */
package com.taptap.sdk.leaderboard.service

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardGroupResponse
import com.taptap.sdk.leaderboard.data.response.RawLeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

@Module(name = "TapLeaderboard", version = "4.10.7")
interface LeaderboardApi {

    /** The groups and boards of a user, with the user's score on each (sdk_user_id). */
    @GET("leaderboard/v1/user-scores")
    suspend fun getUserScores(@QueryMap query: Map<String, String>): LeaderboardGroupResponse

    @GET
    suspend fun loadLeaderboardScores(
        @Url fullUrl: String,
        @QueryMap query: Map<String, String>
    ): RawLeaderboardScoresResponse

    /** [path] is "my-score". */
    @GET("leaderboard/v1/{path}")
    suspend fun loadCurrentPlayerLeaderboardScore(
        @Path("path") path: String,
        @QueryMap query: Map<String, String>
    ): UserScoreResponse

    /** [path] is "user-centered-scores". */
    @GET("leaderboard/v1/{path}")
    suspend fun loadPlayerCenteredScores(
        @Path("path") path: String,
        @QueryMap query: Map<String, String>
    ): RawLeaderboardScoresResponse

    /**
     * The request object becomes the body through the Retrofit instance's converter.
     */
    @POST("leaderboard/v1/scores")
    suspend fun submitScores(@Body request: SubmitScoresRequest): SubmitScoresResponse
}
