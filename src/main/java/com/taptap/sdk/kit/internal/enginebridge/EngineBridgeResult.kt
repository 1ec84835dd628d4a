package com.taptap.sdk.kit.internal.enginebridge

import kotlinx.serialization.Serializable

/** What the engine gets: code 0 for success, else an error code and message. */
@Serializable
data class EngineBridgeResult<T>(val code: Int, val message: String?)
