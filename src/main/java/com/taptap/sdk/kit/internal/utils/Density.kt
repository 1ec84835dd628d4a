package com.taptap.sdk.kit.internal.utils

import android.content.res.Resources
import kotlin.math.roundToInt

/** dp to px, rounded. */
fun getDip(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

fun getDip(dp: Int): Int = getDip(dp.toFloat())

/** dp to px, unrounded. */
fun Int.getDp(): Float = this * Resources.getSystem().displayMetrics.density
