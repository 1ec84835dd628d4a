/*
 * Declares an event contract: implementers expose a parameter set and an optional coroutine scope,
 * and send the event through submit.
 */
package com.taptap.sdk.profile.internal.track.event

import kotlinx.coroutines.CoroutineScope

internal interface TrackEvent {

  val trackParams: TrackParams

  val coroutineScope: CoroutineScope?

  fun submit()

  data class TrackParams(
    val action: String = "",
    val page: String = "",
    val objectType: String = "",
    val ctx: Map<String, String> = mapOf(),
    val extras: Map<String, String> = mapOf(),
    val args: Map<String, String> = mapOf()
  ) {
    // The reducer gets a copy and returns the parameters to use, so this instance is left
    // unchanged.
    inline fun reduce(reducer: (TrackParams) -> TrackParams) = reducer(copy())
  }
}
