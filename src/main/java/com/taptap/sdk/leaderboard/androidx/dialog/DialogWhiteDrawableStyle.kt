/*
 * Configures a shape drawable to be filled with the dialog white colour, which is resolved through
 * the fragment's context.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import androidx.core.content.ContextCompat
import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.kdrawable.KGradientDrawable

internal class DialogWhiteDrawableStyle(
    private val fragment: AndroidxLeaderboardFilterDialogFragment
) : (KGradientDrawable) -> Unit {
    override fun invoke(shapeDrawable: KGradientDrawable) {
        // requireContext throws if the fragment is not attached, so this only works while it is
        // attached.
        shapeDrawable.solidColor =
            ContextCompat.getColor(fragment.requireContext(), R.color.tap_sdk_extension_dialog_white)
    }
}
