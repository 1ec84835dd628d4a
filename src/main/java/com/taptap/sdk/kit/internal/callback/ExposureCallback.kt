package com.taptap.sdk.kit.internal.callback

/** Told when a view is shown to the user. */
interface ExposureCallback {
    fun onExposure()
}
