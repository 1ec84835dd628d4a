/*
 * Runs the leaderboard API calls as coroutines on viewModelScope and reports each outcome to the
 * caller's callback. Each call builds a query map from its non-empty arguments, asks the
 * repository for data, and passes it to onSuccess. Any thrown failure is turned by
 * BizErrorConverter into a client code and message for onFailure. Errors handed to submit take
 * another path: they go into a shared flow, which the init block collects and passes on to every
 * registered leaderboard callback.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.leaderboard.BizErrorConverter
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.profile.androidx.TapTapProfile
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow

class LeaderApiViewModel(
    private val baseUrl: String,
    private val repository: LeaderboardRepository
) : ViewModel() {

    /**
     * Only pairs with a non-null, non-empty value are kept, so ("period_token" to null) and
     * ("period_token" to "") both leave the parameter out of the request rather than sending it
     * blank. If a key appears twice, the later pair overwrites the earlier one.
     */
    private fun buildQueryMap(vararg pairs: Pair<String, String?>): Map<String, String> {
        val result = HashMap<String, String>()
        pairs.forEach { (key, value) ->
            if (value?.isNotEmpty() == true) {
                result[key] = value
            }
        }
        return result
    }

    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) {
        viewModelScope.launch {
            try {
                val queryMap = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken
                )
                val score = repository.loadCurrentPlayerLeaderboardScore(leaderboardCollection, queryMap)
                callback.onSuccess(score)
            } catch (t: Throwable) {
                val leaderboardError = BizErrorConverter.convert(t)
                callback.onFailure(leaderboardError.errorCode.clientCode, leaderboardError.message)
            }
        }
    }

    fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        nextPageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        viewModelScope.launch {
            try {
                val queryMap = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken,
                    "continuation_token" to nextPageToken
                )
                val data =
                    repository.loadLeaderboardScores(baseUrl, leaderboardCollection, queryMap)
                // Null scores become an empty list and a null continuation token becomes "", so
                // the callback always receives non-null fields.
                callback.onSuccess(
                    LeaderboardScoresResponse(
                        data.leaderboard,
                        data.scores ?: emptyList(),
                        data.nextContinuationToken ?: ""
                    )
                )
            } catch (t: Throwable) {
                val leaderboardError = BizErrorConverter.convert(t)
                callback.onFailure(leaderboardError.errorCode.clientCode, leaderboardError.message)
            }
        }
    }

    fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        viewModelScope.launch {
            try {
                val queryMap = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken,
                    "max_results" to maxCount?.toString()
                )
                val data = repository.loadPlayerCenteredScores(leaderboardCollection, queryMap)
                callback.onSuccess(
                    LeaderboardScoresResponse(
                        data.leaderboard,
                        data.scores ?: emptyList(),
                        data.nextContinuationToken ?: ""
                    )
                )
            } catch (t: Throwable) {
                val leaderboardError = BizErrorConverter.convert(t)
                callback.onFailure(leaderboardError.errorCode.clientCode, leaderboardError.message)
            }
        }
    }

    /**
     * 显示好友Profile
     *
     * @param openId 好友openId
     * @param unionId 好友unionId
     */
    fun showProfile(openId: String, unionId: String) {
        // Goes straight to the profile module without a coroutine or error handling, so it runs on
        // the caller's thread.
        TapTapProfile.showProfile(openId, unionId)
    }

    fun submit(leaderboardError: LeaderboardError) {
        // emit is a suspend function, so it is launched in the scope. With no replay or buffer,
        // the emit waits until the init collector takes the value.
        viewModelScope.launch {
            event.emit(leaderboardError)
        }
    }

    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        viewModelScope.launch {
            try {
                val response = repository.submitScores(scores)
                callback.onSuccess(response)
            } catch (t: Throwable) {
                val leaderboardError = BizErrorConverter.convert(t)
                callback.onFailure(leaderboardError.errorCode.clientCode, leaderboardError.message)
            }
        }
    }

    /**
     * Declared before the init block because property initializers and init blocks run in the
     * order they appear. If it came after init, collect would be called on a field that is still
     * null.
     */
    private val event = MutableSharedFlow<LeaderboardError>()

    init {
        viewModelScope.launch {
            // This collector lives as long as the ViewModel. Each error goes to the callbacks
            // registered at the time it is collected, and callbacks added later never see earlier
            // errors.
            event.collect {
                TapTapLeaderboard.getRegisteredLeaderboardCallbacks().forEach { callback ->
                    callback.onLeaderboardResult(it.errorCode.clientCode, it.message)
                }
            }
        }
    }
}
