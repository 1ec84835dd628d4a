/*
 * Holds stroke width, color and dash settings, and passes all four to the wrapped GradientDrawable
 * in one setStroke call when build runs.
 */
package com.taptap.sdk.components.androidx.kdrawable.stroke

import android.graphics.drawable.GradientDrawable

import androidx.annotation.ColorInt
import androidx.annotation.Px

/**
 * Using constructor injection to with parent [GradientDrawable] instance.
 *
 * @param target
 */
class KStrokeBuilder(
    override val target: GradientDrawable
) : KStroke {

    @Px
    override var width: Int = -1

    @ColorInt
    override var color: Int = -1

    @Px
    override var dashWidth: Float = -1F

    @Px
    override var dashGap: Float = -1F

    fun build(): KStroke {
        // Calling build again replaces the stroke that an earlier call set.
        target.setStroke(width, color, dashWidth, dashGap)
        return this
    }
}
