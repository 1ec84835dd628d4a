/*
 * Declares a submittable tracking event and the immutable parameter set it carries.
 */
package com.taptap.sdk.leaderboard.event

import kotlinx.coroutines.CoroutineScope

interface TrackEvent {
    val coroutineScope: CoroutineScope
    fun submit()
    val trackParams : TrackParams

    data class TrackParams(
        val action: String = "",
        val page: String = "",
        val objectType: String = "",
        val ctx: Map<String, String> = emptyMap(),
        val extras: Map<String, String> = emptyMap(),
        val args: Map<String, String?> = emptyMap()
    ) {
        /**
         * Hands a shallow copy to the receiver lambda and returns whatever it builds, leaving this
         * instance unchanged.
         */
        fun reduce(reducer: TrackParams.() -> TrackParams): TrackParams {
            return reducer(copy())
        }
    }
}
