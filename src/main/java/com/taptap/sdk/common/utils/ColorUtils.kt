package com.taptap.sdk.common.utils

import android.graphics.Color

object ColorUtils {
    /** A hex colour, with or without its '#' ("3A5F8C", "#803A5F8C"), as a colour int. */
    @JvmStatic
    fun parseColor(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")
}
