/*
 * Builds the outlined following-state button shape from a thin gray stroke
 * (FollowButtonFollowingStroke) and the shared corner radius (FollowButtonFollowingRadius), with
 * no fill color set.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class FollowButtonFollowingBackground(private val context: Context) : (KGradientDrawable) -> Unit {
    override fun invoke(shapeDrawable: KGradientDrawable) {
        shapeDrawable.stroke(FollowButtonFollowingStroke(context))
        shapeDrawable.corners(FollowButtonFollowingRadius)
    }

}
