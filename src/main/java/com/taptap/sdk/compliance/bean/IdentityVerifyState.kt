package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's real-name state; [accessToken] (the compliance service's token) is set once verified. */
@Serializable
data class IdentityVerifyState(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("identify_state") val identifyState: Int = STATE_NONE,
    @SerialName("age_limit") var ageLimit: Int = -1,
) {
    companion object {
        const val STATE_VERIFIED = 0
        const val STATE_NONE = 1
        const val STATE_UNDER_REVIEW = 2
    }
}
