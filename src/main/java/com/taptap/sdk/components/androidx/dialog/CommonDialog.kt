/*
 * Builds a themed AppCompat dialog whose content view and binding come from the delegate held in
 * Params. Every constructor ends in the primary one with a single Params. onCreate asks the
 * delegate for a view and wraps it in a ViewHolder that caches child lookups. It then hands that
 * holder and the extras Bundle back to the delegate to bind. show applies the window settings
 * afterwards, and dismiss notifies the delegate. Creating and dismissing both require a non-null
 * delegate.
 */
package com.taptap.sdk.components.androidx.dialog

import android.content.Context
import android.os.Bundle
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDialog
import com.taptap.sdk.components.androidx.R

class CommonDialog(context: Context, themesResId: Int, val params: Params) : AppCompatDialog(context, themesResId) {

    interface PositiveListener {
        fun onPositive(dialog: CommonDialog)
    }

    interface NegativeListener {
        fun onNegative(dialog: CommonDialog)
    }

    constructor(context: Context, params: Params) : this(context, R.style.com_taptap_sdk_ui_common_dialog, params)

    private constructor(builder: Builder) : this(builder.context, builder.params.themesResId, builder.params)

    private fun applyWindowStyle(inWindow: Window?) {
        inWindow?.let { window ->
            window.setGravity(params.gravity)
            val lp = window.attributes
            // A null width or height means MATCH_PARENT. For example, Params(width = null, height
            // = 400) fills the width and gives the window 400 px of height.
            lp.width = params.width ?: ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = params.height ?: ViewGroup.LayoutParams.MATCH_PARENT
            // With anim null, the window keeps whatever animations its theme sets.
            params.anim?.let {
                window.setWindowAnimations(it)
            }

            lp.dimAmount = params.dimAmount
            window.attributes = lp
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    override fun dismiss() {
        super.dismiss()
        // This runs after the dialog is dismissed. checkNotNull throws IllegalStateException if
        // Params has no delegate.
        checkNotNull(params.delegate).onViewDestroyed()
    }

    /**
     * The delegate hooks run in a fixed order: create the view, receive the holder, then bind. The
     * content view and cancel flags are set before binding, so onBindHolder sees a dialog that is
     * fully set up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val delegate = checkNotNull(params.delegate)
        val contentView = delegate.onCreateView(layoutInflater)
        val viewHolder = ViewHolder(contentView)
        delegate.onCreateViewHolder(viewHolder)
        setContentView(viewHolder.containerView)
        setCanceledOnTouchOutside(params.cancelableOutside)
        setCancelable(params.cancelable)


        // Binding gets this dialog, so the delegate can dismiss it, together with the extras
        // stored through Params.put.
        delegate.onBindHolder(this, viewHolder, params.extras)
    }

    override fun show() {
        super.show()
        // The window settings are applied only after super.show(), since that is where onCreate
        // runs and the content is installed.
        applyWindowStyle(window)
    }

    class ViewHolder(val containerView: View) {
        private val viewArray = SparseArray<View>()

        fun visible(id: Int, predicate: () -> Boolean) {
            val view = getView<View>(id)
            view.visibility = if (predicate()) View.VISIBLE else View.GONE
        }

        fun context(): Context {
            return containerView.context
        }

        // Looks the view up once and caches it by id.
        @Suppress("UNCHECKED_CAST")
        fun <T> getView(id: Int): T {
            // A missing view is stored as null. Asking for the same id again therefore repeats
            // findViewById.
            val view = viewArray[id]
            if (view == null) {
                val find = containerView.findViewById<View>(id)
                viewArray.put(id, find)
            }
            return viewArray[id] as T
        }

        fun setImageResource(id: Int, resId: Int) {
            getView<ImageView>(id)
                .setImageResource(resId)
        }

        fun setText(id: Int, text: CharSequence) {
            getView<TextView>(id).text = text
        }
    }

    data class Params(
        val delegate: AbstractDelegate? = null,
        @StyleRes val themesResId: Int = R.style.com_taptap_sdk_ui_common_dialog,
        val width: Int? = null,
        val height: Int? = null,
        val gravity: Int = Gravity.CENTER,
        val cancelable: Boolean = false,
        val cancelableOutside: Boolean = false,
        @StyleRes val anim: Int? = null,
        val dimAmount: Float = 0.5f,
        val extras: Bundle = Bundle(),
    ) {
        /**
         * The value is written into the existing extras Bundle by its runtime type. A value of any
         * type not listed here is dropped without an error. The returned copy shares that same
         * Bundle, so the receiver sees the new key as well.
         */
        fun put(key: String, value: Any): Params {
            when(value) {
                is Int -> {
                    extras.putInt(key, value)
                }
                is String -> {
                    extras.putString(key, value)
                }
                is Boolean -> {
                    extras.putBoolean(key, value)
                }
                is Float -> {
                    extras.putFloat(key, value)
                }
                is Long -> {
                    extras.putLong(key, value)
                }
                is Double -> {
                    extras.putDouble(key, value)
                }
                is Short -> {
                    extras.putShort(key, value)
                }
                is Byte -> {
                    extras.putByte(key, value)
                }
                is Char -> {
                    extras.putChar(key, value)
                }
                is CharSequence -> {
                    // Strings never reach this branch because the String case above matches them
                    // first.
                    extras.putCharSequence(key, value)
                }
                is Bundle -> {
                    extras.putBundle(key, value)
                }
            }
            return copy(extras = extras)
        }
    }

    class Builder(val context: Context) {
        var params = Params()
            private set

        fun setParams(params: Params): Builder {
            this.params = params
            return this
        }

        /**
         * The dialog's theme comes from params.themesResId, not from the Context.
         */
        fun build(): CommonDialog {
            return CommonDialog(this)
        }
    }
}
