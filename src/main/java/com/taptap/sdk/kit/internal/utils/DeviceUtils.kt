/*
 * Reports the screen size in pixels, width first, from the context's display metrics.
 */
package com.taptap.sdk.kit.internal.utils

import android.content.Context

object DeviceUtils {
    /** Screen width and height in px. */
    @JvmStatic
    fun getDeviceSize(context: Context): IntArray {
        val metrics = context.resources.displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
