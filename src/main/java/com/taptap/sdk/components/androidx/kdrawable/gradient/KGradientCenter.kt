package com.taptap.sdk.components.androidx.kdrawable.gradient

import android.graphics.drawable.GradientDrawable

/**
 * Centre of the gradient, as fractions of the drawable's width ([x]) and height ([y]).
 */
interface KGradientCenter {
    val target: GradientDrawable

    var x: Float

    var y: Float
}
