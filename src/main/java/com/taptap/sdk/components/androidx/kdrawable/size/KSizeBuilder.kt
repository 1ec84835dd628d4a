/*
 * Stores a width and height and applies both to the wrapped GradientDrawable's size only when
 * build is called.
 */
package com.taptap.sdk.components.androidx.kdrawable.size

import android.graphics.drawable.GradientDrawable

import androidx.annotation.Px

class KSizeBuilder(override val target: GradientDrawable) : KSize {

    @Px
    override var width: Int = -1

    @Px
    override var height: Int = -1

    fun build(): KSize {
        target.setSize(width, height)
        return this
    }
}
