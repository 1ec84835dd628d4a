package com.taptap.sdk.components.androidx.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes

/**
 * This [PopupWindow] can be used to wrap any xml Layout as it's content.
 * Using a [AbstractDelegate], we can easily transform and bind any content to the [PopupWindow]
 *
 * @param context
 */
class CommonPopupWindow private constructor(
    private val context: Context,
    private val delegate: AbstractDelegate,
    private val windowHeight: Int?,
    private val windowWidth: Int?,
    private val outsideTouchable: Boolean = true,
    private val touchable: Boolean = true,
    private val focusable: Boolean = true
) : PopupWindow() {

    /**
     * Runs from the constructor, so delegate callbacks fire during construction. The order is
     * onCreateView, then onCreateHolder, then configuration, then onBindHolder.
     */
    private fun initialize() {
        val inflater = LayoutInflater.from(context)
        val view = delegate.onCreateView(inflater)
        val holder = ViewHolder(view)

        delegate.onCreateHolder(holder)

        contentView = holder.containerView

        // Configuration of PopupWindow
        windowWidth?.run { setWidth(this) }
        // A null width or height leaves the PopupWindow's own value unchanged.
        windowHeight?.run { setHeight(this) }

        isOutsideTouchable = outsideTouchable

        // A background drawable is needed for outside touches to dismiss the popup. Transparent
        // keeps the content's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        isFocusable = focusable
        isTouchable = touchable

        // Binding runs last, so the delegate sees a fully configured window.
        delegate.onBindHolder(holder)
    }

    /**
     * Throws IllegalStateException if no delegate was set. The Builder has no setters for the
     * three flags, so they stay true.
     */
    constructor(builder: Builder) : this(
        context = checkNotNull(builder.context),
        delegate = checkNotNull(builder.params.delegate),
        windowHeight = builder.params.height,
        windowWidth = builder.params.width,
        outsideTouchable = builder.params.outsideTouchable,
        touchable = builder.params.touchable,
        focusable = builder.params.focusable,
    ) {
        initialize()
    }

    data class Params(
        val view: View? = null,
        val width: Int? = null,
        val height: Int? = null,
        val outsideTouchable: Boolean = true,
        val touchable: Boolean = true,
        val focusable: Boolean = true,
        val delegate: AbstractDelegate? = null
    )

    class Builder(
        internal val context: Context
    ) {

        /**
         * Each setter replaces params with a copy, so a repeated setter call overrides the earlier
         * one.
         */
        internal var params = Params()

        fun setWidth(width: Int): Builder {
            params = params.copy(width = width)

            return this
        }

        fun setHeight(height: Int): Builder {
            params = params.copy(height = height)

            return this
        }

        fun setDelegate(delegate: AbstractDelegate): Builder {
            params = params.copy(delegate = delegate)

            return this
        }

        /**
         * Every call creates a new window and runs all delegate callbacks again.
         */
        fun build(): CommonPopupWindow {
            return CommonPopupWindow(this)
        }
    }

    /**
     * Transformer to simplify [View.findViewById] and realize view-binding
     *
     */
    class ViewHolder(
        val containerView: View
    ) {

        /**
         * Cache pool to store index and corresponding view
         *
         */
        private val viewArray: SparseArray<View> = SparseArray()

        /**
         * Get the context of [containerView]
         *
         * @return [View.getContext] context for [containerView]
         */
        fun context(): Context {
            return containerView.getContext()
        }

        /**
         * Query the [View] from container by id, and store the [id] in [viewArray] to prevent
         * redundant queries.
         *
         * @param id
         * @param <T>
         * @return
         */
        fun <T> getView(id: Int): T {
            // An id that is not found is cached as null, so it is looked up again on every call.
            var view = viewArray.get(id)

            if (view == null) {
                view = containerView.findViewById(id)

                viewArray.put(id, view)
            }

            // The cast is unchecked. A wrong T fails with ClassCastException where the caller uses
            // the result, not here.
            return view as T
        }

        /**
         * Set [text] into [textView], which is found by [id]
         *
         * @param id
         * @param text
         */
        fun setText(@IdRes id: Int, text: CharSequence) {
            getView<TextView>(id).text = text
        }

        /**
         * Set [drawableResId] image into [ImageView], which is found by [id]
         *
         * @param id
         * @param drawableResId
         */
        fun setImageResource(@IdRes id: Int, @DrawableRes drawableResId: Int) {
            getView<ImageView>(id).setImageResource(drawableResId)
        }

        /**
         * Control the visibility by [predicate]
         *
         * @param id
         * @param predicate
         */
        fun visible(@IdRes id: Int, predicate: () -> Boolean) {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            getView<View>(id).visibility = if (predicate()) View.VISIBLE else View.GONE
        }
    }
}
