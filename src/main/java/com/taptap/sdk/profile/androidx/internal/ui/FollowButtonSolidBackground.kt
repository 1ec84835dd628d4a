/*
 * Builds the filled follow button shape. It uses the primary tap-blue color as its fill and takes
 * its corners from FollowButtonSolidRadius, and it sets no stroke, unlike the following variant.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class FollowButtonSolidBackground(private val context: Context) : (KGradientDrawable) -> Unit {
    override fun invoke(shapeDrawable: KGradientDrawable) {
        // The color is resolved through the stored context each time the shape is built.
        shapeDrawable.solidColor = ContextCompat.getColor(
            context,
            R.color.tap_sdk_common_primary_tap_blue
        )
        shapeDrawable.corners(FollowButtonSolidRadius)
    }

}
