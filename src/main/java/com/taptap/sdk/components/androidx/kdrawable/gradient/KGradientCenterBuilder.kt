package com.taptap.sdk.components.androidx.kdrawable.gradient

import android.graphics.drawable.GradientDrawable

/**
 * Unset, the centre stays the middle of the drawable.
 */
class KGradientCenterBuilder(override val target: GradientDrawable) : KGradientCenter {
    override var x: Float = 0.5F

    override var y: Float = 0.5F

    fun build(): KGradientCenter {
        target.setGradientCenter(x, y)
        return this
    }
}
