package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user's anti-addiction settings from the server. */
@Serializable
data class UserAntiConfig(
    @SerialName("real_name_state") val realNameState: RealNameState? = null,
    @SerialName("anti_addiction") val antiAddiction: AntiAddiction? = null,
    @SerialName("age_check_result") val ageCheckResult: AgeCheckResult? = null,
) {
    /** [ageLimit] is -1 when the age is unknown. */
    @Serializable
    data class RealNameState(
        @SerialName("age_limit") val ageLimit: Int? = null,
        @SerialName("is_adult") val isAdult: Boolean? = null,
    )

    /** Seconds between play-time heartbeats. */
    @Serializable
    data class AntiAddiction(@SerialName("policy_heartbeat_interval") val policyHeartbeatInterval: Int? = null)

    /** Whether the game's age rating lets this user in. */
    @Serializable
    data class AgeCheckResult(val allow: Boolean? = null)
}
