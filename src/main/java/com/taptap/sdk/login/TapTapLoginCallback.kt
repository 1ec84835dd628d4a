package com.taptap.sdk.login

/** Told of every sign-in (status 200001) and sign-out (status 200004). */
interface TapTapLoginCallback {
    fun onLoginStatusChange(status: Int)
}
