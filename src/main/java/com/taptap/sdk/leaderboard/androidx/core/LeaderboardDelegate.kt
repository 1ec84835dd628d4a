/*
 * Wraps another leaderboard implementation and forwards each leaderboard request to it, adding an
 * initialization check, a login check and analytics tracking around the call. Each guarded method
 * follows the same path: return silently if the SDK is not initialized, emit a "start" event, and
 * on a missing login emit a "fail" event and report a NOT_LOGIN error through the wrapped object's
 * submit instead of the caller's callback. Asynchronous loads wrap the caller's callback in an
 * anonymous callback that emits a "success" or "fail" event before passing the result on
 * unchanged. Synchronous UI and registration calls emit "success" as soon as the wrapped call
 * returns.
 */
package com.taptap.sdk.leaderboard.androidx.core

import android.app.Activity

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.androidx.utils.LoginUtils
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardShareCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.core.LeaderboardInterface
import com.taptap.sdk.leaderboard.data.error.ErrorCode
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.data.model.UserProfileDialogArguments
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent

import kotlinx.serialization.serializer

import kotlin.reflect.typeOf

/**
 * The wrapped implementation in sdk receives every forwarded call, and the NOT_LOGIN errors raised
 * here are handed to its submit method.
 */
class LeaderboardDelegate(val sdk: LeaderboardInterface) : LeaderboardInterface {
    /**
     * Pure pass-through with no initialization or login check, so it also answers before the SDK
     * is initialized.
     */
    override fun getRegisteredLeaderboardCallbacks(): List<TapTapLeaderboardCallback> {
        return sdk.getRegisteredLeaderboardCallbacks()
    }

    /**
     * Pass-through like the method above; it may return null when no share callback has been set.
     */
    override fun getShareCallback(): ITapTapLeaderboardShareCallback? {
        return sdk.getShareCallback()
    }

    /**
     * Loads the current player's score entry for one leaderboard and collection, with periodToken
     * passed through as given, including null.
     */
    override fun loadCurrentPlayerLeaderboardScore(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>
    ) {
        // When initialization fails, the method returns without any tracking event and without
        // calling the callback, so the caller gets no response at all.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }

        // Every tracking event for this method carries the same argument set, so start, success
        // and fail records can be matched by session_id and leaderboard_id.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // The login check runs after the start event, so a failed login still produces a start
        // event followed by a fail event.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            // On this path the caller's callback is never called; the error only reaches whatever
            // listens on the wrapped object's submit.
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // The caller's callback is not passed down directly; it is wrapped so that each result is
        // tracked before it is delivered.
        sdk.loadCurrentPlayerLeaderboardScore(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            object : TapTapLeaderboardResponseCallback<UserScoreResponse>() {
                // The success event is submitted before the caller's onSuccess runs, so it is
                // recorded even if the caller's handler throws.
                override fun onSuccess(data: UserScoreResponse) {
                    DefaultTrackEvent.Builder("success")
                        .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()
                    callback.onSuccess(data)
                }

                // The code and message from the wrapped implementation are recorded as error_code
                // and error_msg and then forwarded unchanged.
                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder("fail")
                        .putArgs("func_name", "loadCurrentPlayerLeaderboardScore")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()

                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Loads a page of leaderboard scores; nextPageToken selects the page and is passed through
     * unchanged, and null is allowed.
     */
    override fun loadLeaderboardScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        nextPageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        // As in the other guarded methods, an uninitialized SDK ends the call silently with no
        // callback.
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // The page token is logged as next_page next to period_token, so separate page requests in
        // one session can be told apart in the tracking data.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "loadLeaderboardScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("next_page", nextPageToken)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        // A missing login yields a start event and a fail event, and the error goes through submit
        // rather than through the callback.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "loadLeaderboardScores")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("next_page", nextPageToken)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // The argument order here must stay in step with the interface method: periodToken comes
        // before nextPageToken, and both are nullable strings.
        sdk.loadLeaderboardScores(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            nextPageToken,
            object : TapTapLeaderboardResponseCallback<LeaderboardScoresResponse>() {
                // The tracking happens first, and then the response object is handed to the caller
                // as received.
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    DefaultTrackEvent.Builder("success")
                        .putArgs("func_name", "loadLeaderboardScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("next_page", nextPageToken)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()

                    callback.onSuccess(data)
                }

                // Failure arguments repeat the request fields so that a failed page can be matched
                // to its start event.
                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder("fail")
                        .putArgs("func_name", "loadLeaderboardScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("next_page", nextPageToken)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()

                    callback.onFailure(code, message)
                }
            }
        )
    }


    /**
     * Loads scores around the current player; pageSize is nullable and passed down as given.
     */
    override fun loadPlayerCenteredScores(
        sessionId: String,
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        pageSize: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // pageSize is not among the tracked arguments, so requests that differ only in page size
        // produce identical events.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "loadPlayerCenteredScores")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", leaderboardId)
            .putArgs("leaderboard_collection", leaderboardCollection.label)
            .putArgs("period_token", periodToken)
            .build()
            .submit()
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "loadPlayerCenteredScores")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", leaderboardId)
                .putArgs("leaderboard_collection", leaderboardCollection.label)
                .putArgs("period_token", periodToken)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }
        // pageSize goes only to the wrapped call; the wrapping callback does not use it.
        sdk.loadPlayerCenteredScores(
            sessionId,
            leaderboardId,
            leaderboardCollection,
            periodToken,
            pageSize,
            object : TapTapLeaderboardResponseCallback<LeaderboardScoresResponse>() {
                // Success tracking uses the same argument set as the start event.
                override fun onSuccess(data: LeaderboardScoresResponse) {
                    DefaultTrackEvent.Builder("success")
                        .putArgs("func_name", "loadPlayerCenteredScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .build()
                        .submit()

                    callback.onSuccess(data)
                }

                // The error details returned by the wrapped implementation are recorded and passed
                // on unchanged.
                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder("fail")
                        .putArgs("func_name", "loadPlayerCenteredScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("leaderboard_id", leaderboardId)
                        .putArgs("leaderboard_collection", leaderboardCollection.label)
                        .putArgs("period_token", periodToken)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .build()
                        .submit()

                    callback.onFailure(code, message)
                }
            }
        )
    }


    /**
     * Opens the leaderboard UI for the given activity; arguments supplies the leaderboard id and
     * collection used in tracking.
     */
    override fun openLeaderboard(
        sessionId: String,
        activity: Activity,
        arguments: LeaderboardDialogArguments,
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // Unlike the load methods, the login check comes before the start event, so a missing
        // login produces only a fail event, and that event carries no error_code.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "openLeaderboard")
                .putArgs("session_id", sessionId)
                .putArgs("leaderboard_id", arguments.leaderboardId)
                .putArgs("leaderboard_collection", arguments.collection)
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }

        // The start event is emitted only after the login check has passed.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "openLeaderboard")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", arguments.leaderboardId)
            .putArgs("leaderboard_collection", arguments.collection)
            .build()
            .submit()

        // The call is synchronous from this method's view; no callback reports whether the UI
        // actually opened.
        sdk.openLeaderboard(sessionId, activity, arguments)

        // Success here means only that the wrapped openLeaderboard returned without throwing, not
        // that the user saw or closed the leaderboard.
        DefaultTrackEvent.Builder("success")
            .putArgs("func_name", "openLeaderboard")
            .putArgs("session_id", sessionId)
            .putArgs("leaderboard_id", arguments.leaderboardId)
            .putArgs("leaderboard_collection", arguments.collection)
            .build()
            .submit()
    }

    /**
     * Registers a leaderboard callback with no login check; a null callback is forwarded as is.
     */
    override fun registerLeaderboardCallback(sessionId: String, callback: TapTapLeaderboardCallback?) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }

        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "registerLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()

        // Success is tracked once this call returns; the event does not record which callback was
        // registered.
        sdk.registerLeaderboardCallback(sessionId, callback)

        DefaultTrackEvent.Builder("success")
            .putArgs("func_name", "registerLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    /**
     * Sets the share callback, which getShareCallback later returns; null is passed through
     * unchanged.
     */
    override fun setShareCallback(
        sessionId: String,
        callback: ITapTapLeaderboardShareCallback?
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }

        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "setShareCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()

        // Only the initialization check guards this call, so a share callback can be set before
        // login.
        sdk.setShareCallback(sessionId, callback)

        DefaultTrackEvent.Builder("success")
            .putArgs("func_name", "setShareCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    /**
     * Shows a user profile dialog, and its tracking events use the function name "openUserProfile"
     * instead of the method name.
     */
    override fun showTapUserProfile(sessionId: String, activity: Activity, arguments: UserProfileDialogArguments) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }

        // Both openId and unionId from the arguments are tracked, so either id can be used to find
        // the events.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "openUserProfile")
            .putArgs("session_id", sessionId)
            .putArgs("open_id", arguments.openId)
            .putArgs("union_id", arguments.unionId)
            .build()
            .submit()

        // Here the start event comes before the login check, which is the opposite of
        // openLeaderboard's order.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "openUserProfile")
                .putArgs("session_id", sessionId)
                .putArgs("open_id", arguments.openId)
                .putArgs("union_id", arguments.unionId)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .build()
                .submit()

            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))

            return
        }

        // As with openLeaderboard, success is recorded as soon as this call returns.
        sdk.showTapUserProfile(sessionId, activity, arguments)

        DefaultTrackEvent.Builder("success")
            .putArgs("func_name", "openUserProfile")
            .putArgs("session_id", sessionId)
            .putArgs("open_id", arguments.openId)
            .putArgs("union_id", arguments.unionId)
            .build()
            .submit()
    }

    /**
     * Forwards an error report with no checks; the guarded methods use this path for NOT_LOGIN
     * errors.
     */
    override fun submit(leaderboardError: LeaderboardError) {
        sdk.submit(leaderboardError)
    }

    /**
     * Submits one or more score items; the list is serialized to JSON separately for each tracking
     * event.
     */
    override fun submitScores(
        sessionId: String,
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>
    ) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }
        // When serialization fails, the scores field holds the fixed text "json convert error"
        // rather than being left out, so every event still has the key.
        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "submitScores")
            .putArgs("session_id", sessionId)
            .putArgs("scores", scores.convertToJson() ?: "json convert error")
            .build()
            .submit()
        // A missing login leaves the scores unsubmitted, and the callback is not called.
        if (!LoginUtils.isLogin) {
            DefaultTrackEvent.Builder("fail")
                .putArgs("func_name", "submitScores")
                .putArgs("session_id", sessionId)
                .putArgs("error_code", ErrorCode.NOT_LOGIN.clientCode.toString())
                .putArgs("error_msg", "用户未登录")
                .putArgs("scores", scores.convertToJson() ?: "json convert error")
                .build()
                .submit()
            sdk.submit(LeaderboardError(ErrorCode.NOT_LOGIN, "用户未登录"))
            return
        }

        // The scores list is passed down unchanged; the wrapped implementation builds the request.
        sdk.submitScores(
            sessionId,
            scores,
            object : TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
                // On success the list is serialized again, which is a third encoding if start and
                // fail tracking already ran.
                override fun onSuccess(data: SubmitScoresResponse) {
                    DefaultTrackEvent.Builder("success")
                        .putArgs("func_name", "submitScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("scores", scores.convertToJson() ?: "json convert error")
                        .build()
                        .submit()

                    callback.onSuccess(data)
                }

                // The failure event includes the scores, so the rejected values can be found in
                // the tracking data.
                override fun onFailure(code: Int, message: String) {
                    DefaultTrackEvent.Builder("fail")
                        .putArgs("func_name", "submitScores")
                        .putArgs("session_id", sessionId)
                        .putArgs("error_code", code.toString())
                        .putArgs("error_msg", message)
                        .putArgs("scores", scores.convertToJson() ?: "json convert error")
                        .build()
                        .submit()

                    callback.onFailure(code, message)
                }
            }
        )
    }

    /**
     * Unregisters a leaderboard callback with no login check; a null callback is forwarded as is.
     */
    override fun unregisterLeaderboardCallback(sessionId: String, callback: TapTapLeaderboardCallback?) {
        if (!TapSdkChecker.checkInitialize()) {
            return
        }

        DefaultTrackEvent.Builder("start")
            .putArgs("func_name", "unregisterLeaderboardCallback")
            .putArgs("session_id", sessionId)

            .build()
            .submit()

        // Success is tracked whenever this call returns, whether or not the callback was
        // registered.
        sdk.unregisterLeaderboardCallback(sessionId, callback)

        DefaultTrackEvent.Builder("success")
            .putArgs("func_name", "unregisterLeaderboardCallback")
            .putArgs("session_id", sessionId)
            .build()
            .submit()
    }

    // Serializes the scores for tracking; logs and returns null if encoding fails.
    private fun List<SubmitScoresRequest.ScoreItem>.convertToJson(): String? {
        // Any exception during encoding is caught here, so a tracking problem cannot break the
        // call that is being tracked.
        return try {
            val json = TapJson.json
            // The serializer is looked up from the runtime type of the whole list through the
            // shared Json instance's serializers module, so the item class needs a serializer that
            // this module can find.
            json.encodeToString(json.serializersModule.serializer(typeOf<List<SubmitScoresRequest.ScoreItem>>()), this)
        } catch (e: Exception) {
            // The exception is logged under the "TapJson" tag and then turned into a null return,
            // which callers replace with fallback text.
            TapLogger.loge("TapJson", null, e)
            null
        }
    }
}
