package com.taptap.sdk.components.androidx.kdrawable.corners

import android.graphics.drawable.GradientDrawable

import androidx.annotation.Px

/**
 * Using constructor injection to with parent [GradientDrawable] instance.
 *
 * @param target
 */
class KCornersBuilder(
    override val target: GradientDrawable
) : KCorners {

    /**
     * Used for any corner left unset, so with the default 0 those corners stay square.
     */
    @Px
    override var radius: Float = 0F

    @Px
    override var topLeft: Float = Float.NaN

    @Px
    override var topRight: Float = Float.NaN

    @Px
    override var bottomLeft: Float = Float.NaN

    @Px
    override var bottomRight: Float = Float.NaN

    fun build(): KCorners {

        // cornerRadii takes an x and y radius per corner in the order top-left, top-right,
        // bottom-right, bottom-left. Each value is repeated so every corner is circular.
        target.cornerRadii = floatArrayOf(
            orRadius(topLeft),
            orRadius(topLeft),
            orRadius(topRight),
            orRadius(topRight),
            orRadius(bottomRight),
            orRadius(bottomRight),
            orRadius(bottomLeft),
            orRadius(bottomLeft),
        )

        return this
    }

    /**
     * Falls back to the shared [radius] when a single corner is not set (NaN) or negative.
     *
     * @param radius the radius we want to set, top left, top right, bottom, bottomLeft, bottomRight
     * @return gradientDrawable's corner radius
     */
    internal fun orRadius(radius: Float): Float {
        // NaN fails the >= 0 check, so unset corners fall back too. With radius 8: NaN gives 8, -2
        // gives 8, 0 gives 0.
        return radius.takeIf { it >= 0 } ?: this.radius
    }
}
