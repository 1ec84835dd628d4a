/*
 * Configures a shape drawable with the same gray surface colour as the dialog window, resolved
 * through the fragment's context, and rounded corners.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import androidx.core.content.ContextCompat
import com.taptap.sdk.base.utils.ui.TapDensityUtils
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class GrayDrawableStyle(
    private val fragment: AndroidxLeaderboardFilterDialogFragment
) : (KGradientDrawable) -> Unit {
    override fun invoke(shapeDrawable: KGradientDrawable) {
        shapeDrawable.solidColor =
            ContextCompat.getColor(fragment.requireContext(), R.color.tap_sdk_extension_surface_gray)
        // The 8dp corners are half the 16dp radius used on the dialog window.
        shapeDrawable.cornerRadius = TapDensityUtils.getDp(8)
    }
}
