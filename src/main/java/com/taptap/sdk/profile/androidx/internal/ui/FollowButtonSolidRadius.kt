/*
 * Sets the filled button's corner radius to 18 through toPx, the same as the close and following
 * radii.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.components.androidx.kdrawable.corners.KCorners
import com.taptap.sdk.kit.internal.extensions.toPx

internal object FollowButtonSolidRadius : (KCorners) -> Unit {
    override fun invoke(corners: KCorners) {
        corners.radius = 18F.toPx().toFloat()
    }
}
