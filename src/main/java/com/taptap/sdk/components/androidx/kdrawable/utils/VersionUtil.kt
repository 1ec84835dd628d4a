/*
 * Tells whether the device runs Android 7.0 (API 24) or newer.
 */
package com.taptap.sdk.components.androidx.kdrawable.utils

import android.os.Build

object VersionUtil {
    fun isAtLeastN(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
