package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.StateListDrawable

/**
 * Receiver of the stateListDrawable block. Each creator must return the Drawable for its state.
 */
interface KStateListDrawable {
    val target: StateListDrawable

    var exitFadeDuration: Long

    fun addState(stateSet: IntArray, creator: () -> Any)

    fun checkedState(creator: () -> Any)

    fun uncheckedState(creator: () -> Any)

    fun pressedState(creator: () -> Any)

    fun unpressedState(creator: () -> Any)

    fun selectedState(creator: () -> Any)

    fun unselectedState(creator: () -> Any)

    fun enableState(creator: () -> Any)

    fun disabledState(creator: () -> Any)

    fun defaultState(creator: () -> Any)
}
