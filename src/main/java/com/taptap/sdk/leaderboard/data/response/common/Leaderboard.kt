/*
 * Models a leaderboard decoded with kotlinx.serialization; every property has a default, so absent
 * JSON keys yield empty strings, an empty list or nulls.
 */
package com.taptap.sdk.leaderboard.data.response.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Leaderboard(
    @SerialName("available_periods") val availablePeriods: List<Period> = emptyList(),
    val id: String = "",
    val name: String = "",
    val period: Period? = null,
    val score: Score? = null
) {
    /**
     * One Period type serves both the current period and each entry of availablePeriods.
     */
    @Serializable
    data class Period(
        val display: String? = null,
        @SerialName("period_token") val periodToken: String? = null,
    )
}
