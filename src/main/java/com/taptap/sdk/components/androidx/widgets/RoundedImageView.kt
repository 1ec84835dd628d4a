/*
 * Rounded image view that clips its drawn content to a rounded rectangle and can show a stroked
 * rounded background as a border. The clip path is rebuilt whenever the size, radius or corner
 * type changes, and onDraw applies it before the image is painted. The border drawable is rebuilt
 * by every setter and becomes the background only while the border width is positive. The corner
 * type chooses which corners are rounded: all of them, the top pair or the bottom pair.
 */
package com.taptap.sdk.components.androidx.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.taptap.sdk.components.androidx.R

class RoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Any value other than TOP or BOTTOM falls to the else branches, so every corner is rounded.
     */
    companion object {
        const val ALL = 1
        const val TOP = 2
        const val BOTTOM = 3
    }

    /**
     * Clip path; it only matches the view's bounds once onSizeChanged has filled rect.
     */
    private val path = Path()
    private val rect = RectF()
    private var myCornerRadius = 0f
    private var borderWidth = 0f
    private var borderColor: Int = Color.WHITE
    private val borderDrawable = GradientDrawable()
    /**
     * This is not read from XML attributes; it starts as ALL and changes only through
     * setCornerType.
     */
    private var cornerType = ALL

    init {
        // 获取自定义属性
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView)
        myCornerRadius =
            typedArray.getDimension(R.styleable.RoundedImageView_cornerRadius, 0f)
        borderWidth = typedArray.getDimension(R.styleable.RoundedImageView_borderWidth, 0f)
        borderColor =
            typedArray.getColor(R.styleable.RoundedImageView_borderColor, Color.WHITE)
        typedArray.recycle()
        // This runs after the attributes are read, so the first background reflects the XML
        // radius, width and color, with cornerType still ALL.
        updateBorderDrawable()
        // 关闭硬件加速，确保裁剪有效
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun updateBorderDrawable() {
        if (borderWidth > 0.0f) {
            borderDrawable.shape = GradientDrawable.RECTANGLE
            // The stroke width is truncated to an int, so 2.7f becomes a 2-pixel stroke.
            borderDrawable.setStroke(borderWidth.toInt(), borderColor)
            borderDrawable.cornerRadius = myCornerRadius
            // GradientDrawable radii are x/y pairs running clockwise from top-left; for TOP, the
            // first four values round the top-left and top-right corners.
            when (cornerType) {
                TOP -> {
                    borderDrawable.cornerRadii = floatArrayOf(
                        myCornerRadius,
                        myCornerRadius,
                        myCornerRadius,
                        myCornerRadius,
                        0f,
                        0f,
                        0f,
                        0f
                    )
                }
                BOTTOM -> {
                    borderDrawable.cornerRadii = floatArrayOf(
                        0f,
                        0f,
                        0f,
                        0f,
                        myCornerRadius,
                        myCornerRadius,
                        myCornerRadius,
                        myCornerRadius
                    )
                }
                else -> {
                    borderDrawable.setCornerRadius(myCornerRadius)
                }
            }
        }
        // A width of 0 or less sets the background to null. Because the image is drawn over the
        // background, the stroke shows only where the image does not cover it.
        background = if (borderWidth > 0.0f) borderDrawable else null
    }

    private fun updatePath() {
        path.reset()
        // These are the same eight x/y radii, clockwise from top-left, as in updateBorderDrawable,
        // so the clip matches the border's shape.
        val radii = when (cornerType) {
            TOP -> floatArrayOf(
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                0f,
                0f,
                0f,
                0f
            )

            BOTTOM -> floatArrayOf(
                0f,
                0f,
                0f,
                0f,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius
            )

            else -> floatArrayOf(
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius,
                myCornerRadius
            )
        }

        path.addRoundRect(rect, radii, Path.Direction.CW)
        path.close()
    }

    override fun onDraw(canvas: Canvas) {
        // The clip is applied before super draws the image, so its pixels outside the rounded rect
        // are dropped. The background has already been drawn and is not clipped here.
        canvas.clipPath(path)
        super.onDraw(canvas)
        // 调用父类绘制方法绘制最终图像
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // rect covers the whole view and ignores padding.
        rect.set(0f, 0f, w.toFloat(), h.toFloat())
        updatePath()
    }

    /**
     * 设置描边颜色
     * @param color
     */
    fun setBorderColor(color: Int) {
        borderColor = color
        // Only the background is rebuilt; the clip path does not depend on the border.
        updateBorderDrawable()
        invalidate()
    }

    /**
     * 设置描边宽度
     * @param width
     */
    fun setBorderWidth(width: Float) {
        borderWidth = width
        updateBorderDrawable()
        invalidate()
    }

    /**
     * 设置圆角半径
     * @param radius
     */
    fun setCornerRadius(radius: Float) {
        // The radius feeds both the border and the clip, so both are rebuilt.
        myCornerRadius = radius
        updateBorderDrawable()
        updatePath()
        invalidate()
    }

    /**
     * 设置哪些圆角是显示的
     * @param cornerType
     */
    fun setCornerType(cornerType: Int) {
        this.cornerType = cornerType
        updateBorderDrawable()
        updatePath()
        invalidate()
    }

    /**
     * 设置白色描边
     * @param width
     */
    fun setWhiteBorder(width: Float) {
        // Each call rebuilds the background and invalidates, so this does two rebuilds.
        this.setBorderWidth(width)
        this.setBorderColor(Color.WHITE)
    }
}
