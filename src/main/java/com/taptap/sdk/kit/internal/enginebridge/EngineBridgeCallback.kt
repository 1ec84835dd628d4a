package com.taptap.sdk.kit.internal.enginebridge

/** Hands a result, as a JSON string, back to the game engine. */
interface EngineBridgeCallback {
    fun onResult(result: String)
}
