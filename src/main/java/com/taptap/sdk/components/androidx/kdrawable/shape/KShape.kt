/*
 * Wraps the four GradientDrawable shape constants as objects, so a when over KShape can cover
 * every shape.
 */
package com.taptap.sdk.components.androidx.kdrawable.shape

import android.graphics.drawable.GradientDrawable

/**
 * [raw] is the matching GradientDrawable shape constant.
 */
sealed class KShape(val raw: Int) {
    object Rectangle : KShape(GradientDrawable.RECTANGLE)
    object Oval : KShape(GradientDrawable.OVAL)
    object Line : KShape(GradientDrawable.LINE)
    object Ring : KShape(GradientDrawable.RING)
}
