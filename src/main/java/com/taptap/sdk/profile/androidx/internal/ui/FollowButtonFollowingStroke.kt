package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.stroke.KStroke
import com.taptap.sdk.kit.internal.extensions.toPx

internal class FollowButtonFollowingStroke(private val context: Context) : (KStroke) -> Unit {
    override fun invoke(stroke: KStroke) {
        // Width is 1 passed through toPx, in common gray; FollowButtonCloseStroke sets
        // identical values.
        stroke.width = 1F.toPx()
        stroke.color = ContextCompat.getColor(context, R.color.tap_sdk_common_gray_01)
    }
}
