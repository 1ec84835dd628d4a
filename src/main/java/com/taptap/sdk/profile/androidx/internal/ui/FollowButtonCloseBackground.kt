package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class FollowButtonCloseBackground(private val context: Context) : (KGradientDrawable) -> Unit {
    /**
     * Same composition as the following background, but built from the close stroke and radius.
     */
    override fun invoke(shapeDrawable: KGradientDrawable) {
        shapeDrawable.stroke(FollowButtonCloseStroke(context))
        shapeDrawable.corners(FollowButtonCloseRadius)
    }

}
