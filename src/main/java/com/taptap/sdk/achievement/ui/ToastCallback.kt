package com.taptap.sdk.achievement.ui

/** Told by the toast view when a toast's hold time has ended. */
internal interface ToastCallback {
    fun onAnimEnd()
}
