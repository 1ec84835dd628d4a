/*
 * Sets an ImageView's foreground to a rounded two-stop gradient of one colour, where the alpha of
 * each stop is given as a fraction and turned into the colour's alpha byte.
 */
package com.taptap.sdk.common.utils

import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import kotlin.math.roundToInt

/**
 * Lays a rounded gradient of one colour, fading from one alpha to another, over an image.
 */
object GradientOverlayUtils {
    enum class GradientDirection(val orientation: GradientDrawable.Orientation) {
        TOP_TO_BOTTOM(GradientDrawable.Orientation.TOP_BOTTOM)
    }

    fun addGradientOverlay(
        imageView: ImageView,
        color: Int,
        startAlpha: Float,
        endAlpha: Float,
        direction: GradientDirection,
        cornerRadius: Int
    ) {
        imageView.foreground = GradientDrawable(
            direction.orientation, intArrayOf(withAlpha(color, startAlpha), withAlpha(color, endAlpha))
        ).apply { this.cornerRadius = cornerRadius.toFloat() }
    }

    /**
     * Keeps the RGB bits and replaces only the top byte; for example, 0xFF3A5F8C with 0.5 gives
     * round(127.5) = 128, so the result is 0x803A5F8C.
     */
    private fun withAlpha(color: Int, alpha: Float): Int =
        (color and 0x00FFFFFF) or ((alpha * 255).roundToInt() shl 24)
}
