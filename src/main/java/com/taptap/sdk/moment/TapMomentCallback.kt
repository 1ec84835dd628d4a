package com.taptap.sdk.moment

/** Receives the moment module's results and events as a code and a message (see [TapTapMoment]). */
fun interface TapMomentCallback {
    fun onCallback(code: Int, msg: String?)
}
