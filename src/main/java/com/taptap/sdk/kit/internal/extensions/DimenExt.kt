package com.taptap.sdk.kit.internal.extensions

import com.taptap.sdk.kit.internal.utils.getDip

/** dp to px, rounded. */
fun Float.toPx(): Int = getDip(this)
