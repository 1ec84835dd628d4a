/*
 * Reacts to the outcomes of fast authorization for one activity. It opens the real-name or
 * under-review dialogs, tracks a cancellation, forwards a closed real-name screen as code 9002,
 * and binds the user after verification succeeds.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.ComplianceAuthorizationCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState

/**
 * 快速认证回调
 *
 * @param activity 当前 Activity
 * @param isManuallyEnable 是否允许手动验证，true 为允许，false 为不允许
 */
internal class GoTapFastAuthCallback(
    private val activity: Activity,
    private val isManuallyEnable: Boolean,
) : ComplianceAuthorizationCallback {
    override fun goToRealNameManual(showGuide: Boolean) {
        TapComplianceInternal.showRealNameDialog(activity)
        // isManuallyVerify is set after the dialog call; onCancel reads it to label the cancel
        // event as manual_verify or fast_verify, with the current session id.
        TapComplianceInternal.isManuallyVerify = isManuallyEnable
    }

    override fun goToUnderReview() {
        TapComplianceInternal.showUnderReviewDialog(activity)
    }

    override fun onCancel() {
        TapComplianceInternal.isRunning = false
        ComplianceTracker.trackCancel(
            "startup",
            TapComplianceInternal.currentSessionId,
            mapOf(
                "identity_verify_type" to if (TapComplianceInternal.isManuallyVerify) "manual_verify" else "fast_verify",
            ),
        )
    }

    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(
            code = 9002,
        )
    }

    /**
     * Success sets isFirstUseTapRealName before binding with the verified access token.
     */
    override fun onRealNameSuccess(identifyState: IdentityVerifyState) {
        // 设置用户实名制过的标志
        TapComplianceInternal.isFirstUseTapRealName = true
        TapComplianceInternal.bindUser(identifyState.accessToken)
    }
}
