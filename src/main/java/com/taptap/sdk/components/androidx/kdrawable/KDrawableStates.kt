/*
 * Wraps state attribute arrays for state-list drawables as fixed objects, paired as a state and
 * its opposite.
 */
package com.taptap.sdk.components.androidx.kdrawable

sealed class KDrawableStates(val value: IntArray) {
    object Enabled : KDrawableStates(intArrayOf(android.R.attr.state_enabled))
    /**
     * A negative attribute id in a state set matches when that state is absent, so Disabled
     * matches a view that is not enabled.
     */
    object Disabled : KDrawableStates(intArrayOf(-android.R.attr.state_enabled))

    object Selected : KDrawableStates(intArrayOf(android.R.attr.state_selected))
    object UnSelected : KDrawableStates(intArrayOf(-android.R.attr.state_selected))

    object Checked : KDrawableStates(intArrayOf(android.R.attr.state_checked))
    object UnChecked : KDrawableStates(intArrayOf(-android.R.attr.state_checked))

    object Pressed : KDrawableStates(intArrayOf(android.R.attr.state_pressed))
    object UnPressed : KDrawableStates(intArrayOf(-android.R.attr.state_pressed))
}
