/*
 * Top-level entry points of the drawable DSL. The shape and selector functions wrap a fresh
 * platform drawable in a builder, let the caller's block configure it, and return the builder's
 * target. The layer, ripple and tint helpers build their drawable directly from their arguments.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * The copy is made through constantState and mutate, so changes made in init do not reach state
 * shared with the source. checkNotNull throws IllegalStateException when the drawable has no
 * constant state.
 */
fun Drawable._copy(init: Drawable.() -> Unit): Drawable {
    return checkNotNull(this.constantState?.newDrawable()?.mutate()?.apply { init() })
}

/**
 * 形状 Drawable
 */
fun shapeDrawable(block: (KGradientDrawable).() -> Unit): Drawable =
    KGradientDrawableBuilder(GradientDrawable())
        .apply { block() }
        .build()
        .target

/**
 * 选择器 Drawable
 */
fun stateListDrawable(block: KStateListDrawable.() -> Unit): Drawable =
    KStateListDrawableBuilder(StateListDrawable())
        .apply { block() }
        .build()
        .target

/**
 * 图层 Drawable
 * 类似于 FrameLayout 的 Drawable
 */
fun layerDrawable(vararg layers: Drawable): Drawable = LayerDrawable(layers)

/**
 * 波纹 Drawable
 * 可以为任意的 Drawable 添加波纹
 */
fun rippleDrawable(@ColorInt color: Int, content: Drawable, mask: Drawable? = null) =
    KRippleDrawableBuilder(color, content, mask)
        .build()
        .target

/**
 * 为 Drawable 设置颜色覆盖
 */
fun tintDrawable(@ColorInt color: Int, drawable: Drawable?): Drawable? {
    // A null input returns null. Otherwise the tint is applied to a copy, so the drawable passed
    // in keeps its own color.
    return when (drawable) {
        null -> null
        else -> drawable._copy { DrawableCompat.wrap(this) }.apply { DrawableCompat.setTint(this, color) }
    }
}
