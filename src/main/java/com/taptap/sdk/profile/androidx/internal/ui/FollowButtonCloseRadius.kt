package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.components.androidx.kdrawable.corners.KCorners
import com.taptap.sdk.kit.internal.extensions.toPx

internal object FollowButtonCloseRadius : (KCorners) -> Unit {
    override fun invoke(corners: KCorners) {
        // Matches the following and solid radii, so every variant shares one
        // radius.
        corners.radius = 18F.toPx().toFloat()
    }
}
