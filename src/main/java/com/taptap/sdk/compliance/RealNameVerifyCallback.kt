package com.taptap.sdk.compliance

import com.taptap.sdk.compliance.bean.IdentityVerifyState

/** What the real-name dialog ends with. */
interface RealNameVerifyCallback {
    fun onCloseRealName()

    fun onRealNameResult(result: IdentityVerifyState)
}
