/*
 * Produces a new drawable on each call by passing a DialogWhiteDrawableStyle for the filter dialog
 * to shapeDrawable.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.graphics.drawable.Drawable
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable

internal class DialogWhiteDrawableProvider(
    private val fragment: AndroidxLeaderboardFilterDialogFragment
) : () -> Drawable {
    override fun invoke(): Drawable {
        return shapeDrawable(DialogWhiteDrawableStyle(fragment))
    }
}
