/*
 * Handles the real-name dialog: closing it notifies listeners with code 9002, and a result binds
 * the user by its access token.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.RealNameVerifyCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState

internal class RealNameDialogCallback : RealNameVerifyCallback {
    override fun onCloseRealName() {
        TapComplianceInternal.notifyMessageInternal(
            code = 9002,
        )
    }

    override fun onRealNameResult(result: IdentityVerifyState) {
        TapComplianceInternal.bindUser(result.accessToken)
    }
}
