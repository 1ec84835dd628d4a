package com.taptap.sdk.rep.internal

/** The outcome of [com.taptap.sdk.rep.TapTapRep.open]: the page was opened, or the code and message why not. */
interface TapRepResultCallback {
    fun onRepSuccess()

    fun onRepFail(errorCode: Int, errorMessage: String)
}
