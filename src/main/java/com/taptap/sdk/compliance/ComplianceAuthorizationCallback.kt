package com.taptap.sdk.compliance

import com.taptap.sdk.compliance.bean.IdentityVerifyState

/** What the authorization dialog (real name through the TapTap account) ends with. */
interface ComplianceAuthorizationCallback {
    fun goToRealNameManual(showGuide: Boolean)

    fun goToUnderReview()

    fun onCancel()

    fun onCloseRealName()

    fun onRealNameSuccess(identifyState: IdentityVerifyState)
}
