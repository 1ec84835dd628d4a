/*
 * Builds the RippleDrawable at construction from a one-color ColorStateList, the content and the
 * optional mask; build returns the builder holding it as target.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable

class KRippleDrawableBuilder(color: Int, content: Drawable, mask: Drawable?) : KRippleDrawable {

    override val target: Drawable = RippleDrawable(ColorStateList.valueOf(color), content, mask)

    fun build() = this
}
