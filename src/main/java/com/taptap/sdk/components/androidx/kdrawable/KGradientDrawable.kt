/*
 * Declares the DSL surface for configuring a GradientDrawable. Simple properties cover shape,
 * size, solid color and corner radius. Nested functions for size, stroke, corners and gradient
 * each take a configuration block on their own builder and return its result. The Type and
 * Orientation enums map DSL names onto GradientDrawable's gradient type constants and
 * orientations, so callers never pass raw platform values.
 */
package com.taptap.sdk.components.androidx.kdrawable

import android.graphics.drawable.GradientDrawable
import com.taptap.sdk.components.androidx.kdrawable.annotation.DrawableDslMarker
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

/**
 * target is the drawable that every property and nested block writes to, and the DSL entry points
 * return it as the finished drawable. The size property sets width and height to one value;
 * size(block) is the path for other dimensions. solidColor is declared write-only: its getter is
 * marked as throwing NoGetterError, so it should only be assigned.
 */
@DrawableDslMarker
interface KGradientDrawable {

    /**
     * 获取 [GradientDrawable]
     */
    val target: GradientDrawable

    /**
     * 形状
     */
    var shape: KShape

    /**
     * 大小（会同时设置短边，长边）
     */
    var size: Int

    /**
     * 纯色（不可获取）
     */
    @get:Throws(NoGetterError::class)
    var solidColor: Int

    /**
     * 圆角弧度
     */
    var cornerRadius: Float

    /**
     * 大小（利用初始化方式可以同时设置短边，长边）
     */
    fun size(block: (KSizeBuilder).() -> Unit): KSize

    /**
     * 边框
     */
    fun stroke(block: (KStrokeBuilder).() -> Unit): KStroke

    /**
     * 圆角
     */
    fun corners(block: (KCornersBuilder).() -> Unit): KCorners

    /**
     * 渐变
     */
    fun gradient(block: (KGradientBuilder).() -> Unit): KGradient

    /**
     * 渐变类型
     */
    enum class Type(val value: Int) {
        /**
         * 线性渐变
         */
        LINEAR_GRADIENT(GradientDrawable.LINEAR_GRADIENT),

        /**
         * 径向渐变
         */
        RADIAL_GRADIENT(GradientDrawable.RADIAL_GRADIENT),

        /**
         * 扫描渐变
         */
        SWEEP_GRADIENT(GradientDrawable.SWEEP_GRADIENT)
    }

    /**
     * 渐变方向
     */
    enum class Orientation(val value: GradientDrawable.Orientation) {
        /**
         * 由上往下
         */
        TOP_BOTTOM(GradientDrawable.Orientation.TOP_BOTTOM),

        /**
         * 由右上角至左下角
         */
        TR_BL(GradientDrawable.Orientation.TR_BL),

        /**
         * 由右侧往左侧
         */
        RIGHT_LEFT(GradientDrawable.Orientation.RIGHT_LEFT),

        /**
         * 右下角至左上角
         */
        BR_TL(GradientDrawable.Orientation.BR_TL),

        /**
         * 由下往上
         */
        BOTTOM_TOP(GradientDrawable.Orientation.BOTTOM_TOP),

        /**
         * 左下角至右上角
         */
        BL_TR(GradientDrawable.Orientation.BL_TR),

        /**
         * 由左侧往右侧
         */
        LEFT_RIGHT(GradientDrawable.Orientation.LEFT_RIGHT),

        /**
         * 左上角至右下角
         */
        TL_BR(GradientDrawable.Orientation.TL_BR)
    }
}
