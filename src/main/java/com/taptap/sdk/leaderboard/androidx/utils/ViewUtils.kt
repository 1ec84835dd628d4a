package com.taptap.sdk.leaderboard.androidx.utils

import android.view.View
import android.view.ViewGroup

internal object ViewUtils {
    /**
     * Updates the view's [ViewGroup.LayoutParams] associated with this view. Use this instead
     * of a series of view.`layoutParams = view.layoutParams.apply {{ ... }` calls.
     * This is a shortcut for getting the LayoutParams, applying a set of modifications, and
     * then reassigning the modified LayoutParams.
     *
     * @param block Lambda extension function to be applied to the `LayoutParams`.
     */
    inline fun <reified T : ViewGroup.LayoutParams> View.updateLayoutParams(block: T.() -> Unit) {
        // Throws if the view has no layout params or they are not a T.
        val params = layoutParams as T
        block(params)
        // Reassigning rather than only mutating makes the view request a layout with the new
        // values.
        layoutParams = params
    }
}
