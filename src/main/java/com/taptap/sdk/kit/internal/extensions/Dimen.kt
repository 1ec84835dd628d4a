package com.taptap.sdk.kit.internal.extensions

/** dp to px, rounded. */
fun toPx(dp: Float): Int = dp.toPx()
