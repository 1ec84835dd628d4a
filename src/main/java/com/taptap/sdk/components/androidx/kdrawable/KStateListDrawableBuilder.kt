/*
 * Fills a wrapped StateListDrawable with one drawable per view state. Each named state method
 * passes a fixed state array from KDrawableStates to addState, which runs the creator at once and
 * adds its result to the target. Because every state is applied as soon as it is declared, build
 * only returns this.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.StateSet

import com.taptap.sdk.components.androidx.kdrawable.error.NoGetterError

class KStateListDrawableBuilder(
    override val target: StateListDrawable
): KStateListDrawable {

    /**
     * This property is write-only: reading it throws NoGetterError, and a value that is set goes
     * straight to the target without being kept here.
     */
    override var exitFadeDuration: Long
        /**
         * There is no getter for native android's StateListDrawable
         */
        get() = throw NoGetterError()
        set(value) {
            // The platform setter takes an Int, so the Long is narrowed with toInt.
            target.setExitFadeDuration(value.toInt())
        }

    override fun addState(stateSet: IntArray, creator: () -> Any) {
        // The creator runs once for each call, and a result that is not a Drawable throws
        // ClassCastException here.
        target.addState(stateSet, creator() as Drawable)
    }

    override fun checkedState(creator: () -> Any) {
        addState(KDrawableStates.Checked.value, creator)
    }

    override fun uncheckedState(creator: () -> Any) {
        addState(KDrawableStates.UnChecked.value, creator)
    }

    override fun pressedState(creator: () -> Any) {
        addState(KDrawableStates.Pressed.value, creator)
    }

    override fun unpressedState(creator: () -> Any) {
        addState(KDrawableStates.UnPressed.value, creator)
    }

    override fun selectedState(creator: () -> Any) {
        addState(KDrawableStates.Selected.value, creator)
    }

    override fun unselectedState(creator: () -> Any) {
        addState(KDrawableStates.UnSelected.value, creator)
    }

    override fun enableState(creator: () -> Any) {
        addState(KDrawableStates.Enabled.value, creator)
    }

    override fun disabledState(creator: () -> Any) {
        addState(KDrawableStates.Disabled.value, creator)
    }

    override fun defaultState(creator: () -> Any) {
        // StateListDrawable picks the first state set that matches, and the wildcard matches every
        // state, so any state added after this one is never picked.
        addState(StateSet.WILD_CARD, creator)
    }

    fun build(): KStateListDrawable {
        return this
    }
}
