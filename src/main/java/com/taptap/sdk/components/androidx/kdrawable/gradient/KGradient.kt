/*
 * Gradient settings of a GradientDrawable: orientation, colours and type, plus gradientCenter,
 * which takes a builder block and returns the centre.
 */
package com.taptap.sdk.components.androidx.kdrawable.gradient

import android.graphics.drawable.GradientDrawable
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

interface KGradient {
    val target: GradientDrawable

    var orientation: KGradientDrawable.Orientation

    var colors: IntArray?

    var gradientType: KGradientDrawable.Type

    fun gradientCenter(block: KGradientCenterBuilder.() -> Unit): KGradientCenter
}
