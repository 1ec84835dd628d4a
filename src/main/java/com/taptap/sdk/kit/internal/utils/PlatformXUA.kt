package com.taptap.sdk.kit.internal.utils

import android.os.Build

/** The user agent the SDK's requests and web pages report. */
object PlatformXUA {
    @JvmStatic
    fun getTrackUA(): String =
        "TapSDK-Android/4.10.7 (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
}
