/*
 * Runs one compliance check through module-wide state. startupWithTapTap resets that state and
 * requests the real-name config, then callback classes pass the answers through
 * handleVerifyResult, bindUser and checkPlayable. notifyMessageInternal ends a run by tracking the
 * result, telling the registered callbacks and, for 500, entering the game. After that, heartbeat
 * and leaveGame report play time with the bound user's token and PlayLogModel's session id, while
 * TimingModel repeats the heartbeat.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.TapTapComplianceCallback
import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.model.PlayLogModel
import com.taptap.sdk.compliance.model.TimingModel
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.compliance.widget.RealNameDialog
import com.taptap.sdk.compliance.widget.ReminderDialog
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.http.tapAccessToken
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The compliance flow: startup -> real-name config -> identification (verified: bind user; not
 * verified: authorization or real-name dialog; under review: its dialog) -> the user's
 * anti-addiction config -> check playable -> result code -> enter game, heartbeat, lifecycle.
 */
internal object TapComplianceInternal {
    /**
     * Sent as the module version by ComplianceApi's clients and ComplianceTracker's reporter.
     */
    const val VERSION = "4.10.7"

    /**
     * Set by each startup; identification, tap identification and manual identification all send
     * this id.
     */
    var userId: String = ""
    /**
     * Cleared at each startup and when a heartbeat reports that the limits have been reached.
     */
    var canPlay = false
    var isManuallyVerify = false
    /**
     * True from startup until notifyMessageInternal delivers a result code.
     */
    var isRunning = false
    var isFirstUseTapRealName = false
    /**
     * A new value for each startup; that run's start, success and fail events share it.
     */
    var currentSessionId: String = ""
    /**
     * Filled by TapTapCompliance.registerComplianceCallback; being copy-on-write, the list can be
     * added to while another thread is iterating it.
     */
    val complianceCallbacks = CopyOnWriteArrayList<TapTapComplianceCallback>()
    val appLifecycleCallback: TapActivityLifecycleCallbacks by lazy(AppLifecycleCallbackFactory)
    /**
     * Kept from the config answer so handleVerifyResult can pass manualEnable on; until then it is
     * null and read as true.
     */
    private var realNameConfig: RealNameConfig? = null

    fun startupWithTapTap(activity: Activity, userId: String) {
        this.userId = userId
        isRunning = true
        canPlay = false
        // Stops any heartbeat left from an earlier run before the new check begins.
        TimingModel.stop()
        currentSessionId = generateSessionId()
        ComplianceTracker.trackStart("startup", currentSessionId)
        ComplianceUIHelper.showLoading(activity)
        val callback = StartupWithTapTapCallback(activity)
        ComplianceApi.config(object : TapTapCallback<RealNameConfig> {
            override fun onSuccess(result: RealNameConfig) {
                // Stored before the startup callback runs, so the later steps already find it.
                realNameConfig = result
                callback.onSuccess(result)
            }

            override fun onFail(exception: TapTapException) = callback.onFail(exception)
        })
    }

    /** Asks the server for the user's real-name state, with the TapTap account's token when signed in. */
    fun checkUserIdentification(activity: Activity) {
        // When a TapTap token is present, the signed request with the token-aware callback is
        // used; otherwise the unsigned request is sent.
        if (tapAccessToken() != null) {
            ComplianceApi.identification(userId, true, VerifyWithTapTokenCallback(activity))
        } else {
            ComplianceApi.identification(userId, false, VerifyFromServerCallback(activity))
        }
    }

    fun handleVerifyResult(activity: Activity, state: IdentityVerifyState) {
        // For example, state 2 shows the under-review dialog; state 1, or any value other than 0
        // and 2, shows the authorization dialog when signed in to TapTap and the manual dialog
        // otherwise.
        when (state.identifyState) {
            IdentityVerifyState.STATE_VERIFIED -> bindUser(state.accessToken)
            IdentityVerifyState.STATE_UNDER_REVIEW -> showUnderReviewDialog(activity)
            else -> if (tapAccessToken() != null) {
                showAuthorizationDialog(activity, GoTapFastAuthCallback(activity, realNameConfig?.manualEnable ?: true))
            } else {
                showRealNameDialog(activity)
            }
        }
    }

    fun handleVerifyError(activity: Activity) {
        logError("verify identification fail: ${activity.localClassName}")
        // Ends the run with 1200; the activity is only named in the log.
        notifyMessageInternal(1200, mapOf("description" to "网络异常，请稍后重试"))
    }

    fun showRealNameDialog(activity: Activity) {
        RealNameDialog(activity, RealNameDialogCallback()).show()
    }

    /** Closing it leaves the real name not completed. */
    fun showUnderReviewDialog(activity: Activity) {
        // With no positive text, no onCancel and no onClose, the dialog shows a single return
        // button and ignores the back key, so the user leaves through that button and 9002 is
        // reported.
        ReminderDialog(
            activity,
            activity.getString(R.string.compliance_under_review_title),
            activity.getString(R.string.compliance_under_review_description),
            null,
            activity.getString(R.string.compliance_return_game),
            onNegative = { notifyMessageInternal(code = 9002) },
        ).show()
    }

    /** Real name through the TapTap account, by hand, or closed. */
    private fun showAuthorizationDialog(activity: Activity, callback: GoTapFastAuthCallback) {
        // Positive asks for tap identification; negative opens manual entry without the guide; the
        // close mark calls onCloseRealName; the back key calls onCancel.
        val dialog = ReminderDialog(
            activity,
            activity.getString(R.string.compliance_authorization_title),
            activity.getString(R.string.compliance_authorization_description),
            activity.getString(R.string.compliance_authorization_tap),
            activity.getString(R.string.compliance_authorization_manual),
            onCancel = { callback.onCancel() },
            onPositive = {
                ComplianceApi.tapIdentification(userId, object : TapTapCallback<IdentityVerifyState> {
                    override fun onSuccess(result: IdentityVerifyState) {
                        // Under review goes to its own callback; any other state from the tap
                        // request counts as success and shows the toast.
                        if (result.identifyState == IdentityVerifyState.STATE_UNDER_REVIEW) {
                            callback.goToUnderReview()
                        } else {
                            showRealNameSuccessToast()
                            callback.onRealNameSuccess(result)
                        }
                    }

                    // If tap identification fails, the flow falls back to manual entry with
                    // showGuide set to true.
                    override fun onFail(exception: TapTapException) = callback.goToRealNameManual(true)
                })
            },
            onNegative = { callback.goToRealNameManual(false) },
            onClose = { callback.onCloseRealName() },
        )
        dialog.show()
    }

    /** Real name by hand; the service's answer goes to [callback]. */
    fun submitRealName(name: String, idCard: String, callback: TapTapCallback<IdentityVerifyState>) {
        ComplianceApi.manualIdentification(userId, name, idCard, callback)
    }

    fun bindUser(accessToken: String, bindCallback: TapTapCallback<Any?>? = null) {
        // The token is wrapped as IdentityVerifyState(accessToken), so the other fields take their
        // defaults (state 1, ageLimit -1) before the user config is fetched.
        ComplianceApi.userConfig(
            accessToken,
            FetchUserAntiConfigCallback(IdentityVerifyState(accessToken), BindUserCallback(bindCallback)),
        )
    }

    /** The pair's first value: play limits apply to the user. */
    fun checkPlayable(bindCallback: TapTapCallback<Any?>?) {
        val callback = CheckPlayableCallback(bindCallback)
        // With no current user, the request is still sent, with an empty token.
        ComplianceApi.playable(UserModel.currentUser?.accessToken.orEmpty(), object : TapTapCallback<CheckPlayResult> {
            // The result is passed as a pair, for example (true, result) for a user under limits.
            override fun onSuccess(result: CheckPlayResult) = callback.onSuccess(result.limited to result)

            override fun onFail(exception: TapTapException) = callback.onFail(exception)
        })
    }

    /** A user under play limits: 500 when playable now, else 1030 (outside the hours) or 1050 (time used up). */
    fun handleLimitedUser(result: CheckPlayResult) {
        // Playable now: 500 with remain_time in seconds; the title and description are not passed
        // on.
        if (result.canPlay) {
            notifyMessageInternal(500, mapOf("remain_time" to result.remainTime))
        } else {
            notifyMessageInternal(restrictCode(result), mapOf("title" to result.title, "description" to result.description))
        }
    }

    /**
     * Any restrictType other than 1, including 0, maps to 1050.
     */
    private fun restrictCode(result: CheckPlayResult) =
        if (result.restrictType == CheckPlayResult.RESTRICT_TIME_RANGE) 1030 else 1050

    fun notifyMessageInternal(code: Int, extra: Map<String, Any?>? = null) {
        // isRunning is already false by the time the game's callbacks run.
        isRunning = false
        if (code == 500) {
            ComplianceTracker.trackSuccess("startup", currentSessionId)
        } else {
            ComplianceTracker.trackFail("startup", currentSessionId, code)
        }
        notifyComplianceCallbacks(code, extra)
        // The play session starts only after the callbacks have had the 500.
        if (code == 500) enterGame()
    }

    fun enterGame() {
        // Without a bound user, nothing is sent and EnterGameCallback is not created.
        val token = UserModel.currentUser?.accessToken ?: return
        val callback = EnterGameCallback()
        ComplianceApi.play("enter", token, PlayLogModel.sessionId, object : TapTapCallback<CheckPlayResult> {
            // EnterGameCallback receives only the answer's canPlay flag.
            override fun onSuccess(result: CheckPlayResult) = callback.onSuccess(result.canPlay)

            override fun onFail(exception: TapTapException) = callback.onFail(exception)
        })
    }

    fun leaveGame() {
        // The heartbeat is stopped first, even when there is no user and no leave request is sent.
        TimingModel.stop()
        val token = UserModel.currentUser?.accessToken ?: return
        ComplianceApi.play("leave", token, PlayLogModel.sessionId, LogCallback("leave"))
    }

    /** The game may be played: follow the app's background/foreground and start the heartbeat. */
    fun noticeGamePlayable() {
        // Lifecycle registration comes before the first heartbeat is scheduled.
        registerLifecycleIfPlayable()
        TimingModel.start()
    }

    /** Counts play time on the server; when the limits are reached the game is told 1030 or 1050. */
    fun heartbeat() {
        // Without a user, this beat sends nothing, but TimingModel still schedules the next one.
        val token = UserModel.currentUser?.accessToken ?: return
        ComplianceApi.play("heartbeat", token, PlayLogModel.sessionId, object : LogCallback("heartbeat") {
            override fun onSuccess(result: CheckPlayResult) {
                // While the game is still playable, the answer changes nothing.
                if (result.canPlay) return
                canPlay = false
                // The timer is stopped before the game is told, so no further beats follow a limit
                // result.
                TimingModel.stop()
                notifyMessageInternal(restrictCode(result), mapOf("title" to result.title, "description" to result.description))
            }
        })
    }

    fun showReminderDialog(code: Int, title: String, description: String, switchText: String?, returnText: String) {
        // With no top activity, no dialog is shown and nothing is logged.
        val activity = TapTapKit.topActivity ?: return
        logInfo("showReminderDialog: code=$code")
        ReminderDialog(activity, title, description, switchText, returnText).show()
    }

    /**
     * Open so that heartbeat can override onSuccess; failures are only logged.
     */
    private open class LogCallback(private val name: String) : TapTapCallback<CheckPlayResult> {
        override fun onSuccess(result: CheckPlayResult) = Unit

        override fun onFail(exception: TapTapException) = logError("$name fail: ${exception.message}", exception)
    }
}
