/*
 * Backs the leaderboard interface. Loads, score submission, error submission and profile display
 * are passed to a LeaderApiViewModel kept in a ViewModelStore that this object owns. The
 * full-screen leaderboard is opened through PlatformLeaderboardDialogFragment. The object also
 * holds the registered leaderboard callbacks and a share callback kept through the softReference
 * delegate. None of the shown methods reads its sessionId argument, so all sessions share one
 * callback list, one share callback and one view model.
 */
package com.taptap.sdk.leaderboard.androidx.core

import android.app.Activity
import androidx.lifecycle.ViewModelStore
import com.taptap.sdk.leaderboard.androidx.dialog.PlatformLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.androidx.utils.softReference
import com.taptap.sdk.leaderboard.androidx.utils.viewModels
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderApiViewModel
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.core.LeaderboardInterface
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse

class DefaultLeaderboardImpl : LeaderboardInterface {

    /**
     * This store is private to the instance and not tied to any Activity. The view model it holds
     * is therefore not cleared by an Activity's lifecycle.
     */
    private val viewModelStore = ViewModelStore()

    /**
     * A read-only list held in a var: each += or -= builds a new list and swaps it in. A list
     * already returned by getRegisteredLeaderboardCallbacks does not change when callbacks are
     * added or removed later.
     */
    private var leaderboardCallbacks: List<TapTapLeaderboardCallback> = listOf()
    override fun registerLeaderboardCallback(
        sessionId: String,
        callback: TapTapLeaderboardCallback?,
    ) {
        // A null callback is ignored. Registering the same callback twice adds it twice.
        callback?.let {
            leaderboardCallbacks += it
        }
    }

    override fun getRegisteredLeaderboardCallbacks(): List<TapTapLeaderboardCallback> {
        return leaderboardCallbacks
    }

    override fun unregisterLeaderboardCallback(
        sessionId: String,
        callback: TapTapLeaderboardCallback?,
    ) {
        callback?.let {
            // Removes only the first matching entry, so a callback registered twice needs two
            // unregister calls. Null, or a callback that was never registered, leaves the list as
            // it is.
            leaderboardCallbacks -= it
        }
    }

    /**
     * The storeProducer makes the view model live in the private store above rather than in any
     * Activity's store.
     */
    private val viewModel by viewModels<LeaderApiViewModel>(storeProducer = { viewModelStore })

    /**
     * Read and written only through the softReference delegate. getShareCallback returns whatever
     * that delegate yields, not a reference held here directly.
     */
    private var leaderboardShareCallback: ITapTapLeaderboardShareCallback? by softReference()
    override fun getShareCallback(): ITapTapLeaderboardShareCallback? {
        return leaderboardShareCallback
    }

    override fun loadCurrentPlayerLeaderboardScore(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>,
    ) {
        // The view model receives the callback and is responsible for answering it. This method
        // returns no result of its own.
        viewModel.loadCurrentPlayerLeaderboardScore(leaderboardId, leaderboardCollection, periodToken, callback)
    }

    override fun loadLeaderboardScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        pageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        viewModel.loadLeaderboardScores(
            leaderboardId,
            leaderboardCollection,
            periodToken,
            pageToken,
            callback,
        )
    }

    override fun loadPlayerCenteredScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxResults: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        viewModel.loadPlayerCenteredScores(
            leaderboardId,
            leaderboardCollection,
            periodToken,
            maxResults,
            callback,
        )
    }

    override fun openLeaderboard(
        sessionId: String,
        activity: Activity,
        arguments: LeaderboardDialogArguments,
    ) {
        // Uses the given activity only to show the dialog. The arguments are passed on unchanged.
        PlatformLeaderboardDialogFragment.show(activity, arguments)
    }

    override fun setShareCallback(
        sessionId: String,
        callback: ITapTapLeaderboardShareCallback?,
    ) {
        leaderboardShareCallback = callback
    }

    override fun showTapUserProfile(
        sessionId: String,
        activity: Activity,
        arguments: UserProfileDialogArguments,
    ) {
        // Only openId and unionId are taken from the arguments. The activity parameter is not used
        // here.
        viewModel.showProfile(arguments.openId, arguments.unionId)
    }

    override fun submit(leaderboardError: LeaderboardError) {
        viewModel.submit(leaderboardError)
    }

    override fun submitScores(
        sessionId: String,
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>,
    ) {
        // The scores list is passed on as given. Any empty-list or size checks would have to
        // happen inside the view model.
        viewModel.submitScores(scores, callback)
    }
}
