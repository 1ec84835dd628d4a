package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.components.androidx.kdrawable.corners.KCorners
import com.taptap.sdk.kit.internal.extensions.toPx

internal object FollowButtonFollowingRadius : (KCorners) -> Unit {
    override fun invoke(corners: KCorners) {
        // Radius is 18 passed through toPx, as in the close and solid radii.
        corners.radius = 18F.toPx().toFloat()
    }
}
