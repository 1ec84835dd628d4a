package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Whether the user may play now. [limited]: play limits apply to this user (a minor);
 * [restrictType] tells why not: [RESTRICT_TIME_RANGE] outside the allowed hours,
 * [RESTRICT_DURATION] no play time left today; [remainTime] in seconds.
 */
@Serializable
data class CheckPlayResult(
    val limited: Boolean = false,
    @SerialName("can_play") val canPlay: Boolean = false,
    @SerialName("restrict_type") val restrictType: Int = 0,
    @SerialName("remain_time") val remainTime: Int = 0,
    val title: String = "",
    val description: String = "",
) {
    companion object {
        const val RESTRICT_TIME_RANGE = 1
        const val RESTRICT_DURATION = 2
    }
}
