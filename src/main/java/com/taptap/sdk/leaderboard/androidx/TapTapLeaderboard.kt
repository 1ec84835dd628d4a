/*
 * Static, Java-callable entry point for the leaderboard API. Each call is forwarded to one lazily
 * built LeaderboardDelegate that wraps DefaultLeaderboardImpl. Every forwarding call except the
 * two getters first generates a fresh session ID through SessionUtils and passes it as the first
 * argument. Load and submit calls return nothing and report only through the supplied response
 * callback.
 */
package com.taptap.sdk.leaderboard.androidx

import android.app.Activity
import com.taptap.sdk.leaderboard.androidx.core.DefaultLeaderboardImpl
import com.taptap.sdk.leaderboard.androidx.core.LeaderboardDelegate
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.core.LeaderboardInterface
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.utils.SessionUtils

/**
 * TapTap 榜单 Facade
 * 提供静态调用入口，支持 Java 静态导入
 */
object TapTapLeaderboard {

    /**
     * Built once on first access with Kotlin's default synchronized lazy, then shared by all
     * calls.
     */
    private val sdkDelegate: LeaderboardInterface by lazy {
        LeaderboardDelegate(DefaultLeaderboardImpl())
    }

    /**
     * Both getters pass no session ID; they only read what the delegate holds.
     */
    @JvmStatic
    fun getRegisteredLeaderboardCallbacks(): List<TapTapLeaderboardCallback> {
        return sdkDelegate.getRegisteredLeaderboardCallbacks()
    }

    @JvmStatic
    fun getShareCallback(): ITapTapLeaderboardShareCallback? {
        return sdkDelegate.getShareCallback()
    }

    @JvmStatic
    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String? = null,
        callback: ITapTapLeaderboardResponseCallback<com.taptap.sdk.leaderboard.data.response.UserScoreResponse>
    ) {
        sdkDelegate.loadCurrentPlayerLeaderboardScore(SessionUtils.generateSessionId(), leaderboardId,
            leaderboardCollection, periodToken,  callback)
    }

    /**
     * Both periodToken and cursor default to null and are forwarded unchanged.
     */
    @JvmStatic
    fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String? = null,
        cursor: String? = null,
        callback: ITapTapLeaderboardResponseCallback<com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse>
    ) {
        // cursor is the page token.
        sdkDelegate.loadLeaderboardScores(SessionUtils.generateSessionId(), leaderboardId, leaderboardCollection,
            periodToken, cursor, callback)
    }

    /**
     * A null limit is forwarded as is, with no default applied here.
     */
    @JvmStatic
    fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String? = null,
        limit: Int? = null,
        callback: ITapTapLeaderboardResponseCallback<com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse>
    ) {
        sdkDelegate.loadPlayerCenteredScores(SessionUtils.generateSessionId(), leaderboardId, leaderboardCollection,
            periodToken, limit, callback)
    }


    /**
     * Unlike the load methods, the collection here is a raw String, packed with the ID into
     * LeaderboardDialogArguments.
     */
    @JvmStatic
    fun openLeaderboard(
        activity: Activity,
        leaderboardId: String,
        collection: String
    ) {
        sdkDelegate.openLeaderboard(SessionUtils.generateSessionId(), activity, LeaderboardDialogArguments(leaderboardId, collection))
    }

    /**
     * A null callback is accepted and forwarded unchanged to the delegate.
     */
    @JvmStatic
    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback?) {
        sdkDelegate.registerLeaderboardCallback(SessionUtils.generateSessionId(), callback)
    }

    @JvmStatic
    fun setShareCallback(callback: ITapTapLeaderboardShareCallback?) {
        sdkDelegate.setShareCallback(SessionUtils.generateSessionId(), callback)
    }


    /**
     * Both IDs are packed into UserProfileDialogArguments exactly as given, with no validation
     * here.
     */
    @JvmStatic
    fun showTapUserProfile(activity: Activity,
        openId: String = "",
        unionId: String = ""
    ) {
        sdkDelegate.showTapUserProfile(SessionUtils.generateSessionId(), activity, UserProfileDialogArguments(openId, unionId))
    }

    @JvmStatic
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        // The scores list is passed through without checks; the outcome arrives only via callback.
        sdkDelegate.submitScores(SessionUtils.generateSessionId(), scores, callback)
    }

    @JvmStatic
    fun unregisterLeaderboardCallback(callback: TapTapLeaderboardCallback?) {
        // This mirrors registerLeaderboardCallback, including the fresh session ID and the
        // pass-through of null.
        sdkDelegate.unregisterLeaderboardCallback(SessionUtils.generateSessionId(), callback)
    }
}
