package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class FollowButtonOutlineBackgroundB(private val context: Context) : (KGradientDrawable) -> Unit {
    /**
     * Same composition as variant A, but built from the B stroke and radius.
     */
    override fun invoke(shapeDrawable: KGradientDrawable) {
        shapeDrawable.stroke(FollowButtonOutlineStrokeB(context))
        shapeDrawable.corners(FollowButtonRadiusB)
    }

}
