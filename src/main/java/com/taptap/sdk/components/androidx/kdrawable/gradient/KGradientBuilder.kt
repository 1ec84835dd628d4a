/*
 * Collects gradient settings and writes them into the wrapped GradientDrawable only when build is
 * called, so until then the target keeps its own values. gradientCenter instead makes a
 * KGradientCenterBuilder on the same target and builds it at once.
 */
package com.taptap.sdk.components.androidx.kdrawable.gradient

import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt

import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

/**
 * Using constructor injection to with parent [GradientDrawable] instance.
 *
 * @param target
 */
class KGradientBuilder(
    override val target: GradientDrawable
) : KGradient {

    override var orientation: KGradientDrawable.Orientation = KGradientDrawable.Orientation.TOP_BOTTOM

    @ColorInt
    override var colors: IntArray? = null

    override var gradientType: KGradientDrawable.Type = KGradientDrawable.Type.LINEAR_GRADIENT

    override fun gradientCenter(block: KGradientCenterBuilder.() -> Unit): KGradientCenter {
        return KGradientCenterBuilder(target).apply(block).build()
    }

    fun build(): KGradient {
        // Each enum's value field holds the constant that is handed to the platform drawable.
        target.orientation = orientation.value
        target.colors = colors
        target.gradientType = gradientType.value

        return this
    }
}
