/*
 * Implements the gradient drawable DSL by writing each setting straight into the wrapped
 * GradientDrawable. target is therefore the live result, and build returns the builder itself.
 * Each nested block gets a fresh builder over the same target, so its settings land on the same
 * drawable as the properties. Only shape has a backing field; the other properties are read back
 * from the drawable or cannot be read at all.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.GradientDrawable
import com.taptap.sdk.components.androidx.kdrawable.corners.KCorners
import com.taptap.sdk.components.androidx.kdrawable.corners.KCornersBuilder
import com.taptap.sdk.components.androidx.kdrawable.error.NoGetterError
import com.taptap.sdk.components.androidx.kdrawable.gradient.KGradient
import com.taptap.sdk.components.androidx.kdrawable.gradient.KGradientBuilder
import com.taptap.sdk.components.androidx.kdrawable.shape.KShape
import com.taptap.sdk.components.androidx.kdrawable.size.KSize
import com.taptap.sdk.components.androidx.kdrawable.size.KSizeBuilder
import com.taptap.sdk.components.androidx.kdrawable.stroke.KStroke
import com.taptap.sdk.components.androidx.kdrawable.stroke.KStrokeBuilder
import com.taptap.sdk.components.androidx.kdrawable.utils.VersionUtil

class KGradientDrawableBuilder(override val target: GradientDrawable) : KGradientDrawable {
    override var size: Int
        get() = target.intrinsicWidth
        set(value) {
            // One value goes to both dimensions, and the getter returns intrinsicWidth, so after
            // size = 48 reading size gives 48.
            target.setSize(value, value)
        }
    override var solidColor: Int
        /**
         * Reading always throws NoGetterError; only assignment is supported.
         */
        @Throws(NoGetterError::class)
        get() = throw NoGetterError()
        set(value) {
            target.setColor(value)
        }
    override var cornerRadius: Float
        get() {
            // On builds before N the getter returns NaN, and any comparison with NaN is false, so
            // callers should not rely on reading the value there.
            return when {
                // 低于 Android N 时无法获取，返回 NaN
                VersionUtil.isAtLeastN() -> target.cornerRadius
                else -> Float.NaN
            }
        }
        set(value) {
            target.cornerRadius = value
        }

    override fun size(block: (KSizeBuilder).() -> Unit): KSize {
        return KSizeBuilder(target).apply { block() }.build()
    }

    override fun stroke(block: (KStrokeBuilder).() -> Unit): KStroke {
        return KStrokeBuilder(target).apply { block() }.build()
    }

    override fun corners(block: (KCornersBuilder).() -> Unit): KCorners {
        return KCornersBuilder(target).apply { block() }.build()
    }

    override fun gradient(block: (KGradientBuilder).() -> Unit): KGradient {
        return KGradientBuilder(target).apply { block() }.build()
    }

    /**
     * The default Rectangle is only stored in the field and is not written to target at
     * construction. It matches a new GradientDrawable, whose shape starts as a rectangle.
     */
    override var shape: KShape = KShape.Rectangle
        set(value) {
            target.shape = value.raw
            field = value
        }

    fun build() = this
}
