/*
 * Shows a retry prompt that cannot be cancelled. Retry dismisses the dialog and then calls the
 * caller's onRetryClick; cancel only dismisses. Window setup in init and orientation-based sizing
 * in onStart follow the same steps as the force-update dialog, including the lazy view lookups
 * that depend on setContentView running first.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.update.R
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import com.taptap.sdk.kit.internal.extensions.toPx

/**
 * 重试弹窗
 */
internal class TapForceUpdateErrorDialog(private val context: Context, private val onRetryClick: ( () -> Unit)) : Dialog(context) {
    private val retryText by lazy { findViewById<TextView>(R.id.update_error_dialog_retry) }
    private val cancelText by lazy { findViewById<TextView>(R.id.update_error_dialog_cancel) }
    private val rootContainer by lazy { findViewById<ViewGroup>(R.id.update_error_dialog_root_container) }

    init {
        // The window is full screen and transparent; the visible size is set on rootContainer in
        // onStart.
        window?.attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must come before setContentView, or Android rejects the feature request.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tapupdate_dialog_error)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        retryText.setDebounceClickListener {
            // Dismissing before the callback means a retry that fails can show a new dialog
            // without this one still on screen.
            dismiss()
            onRetryClick()
        }

        cancelText.setDebounceClickListener {
            // Only closes the dialog, with no callback, so the caller is not told the user
            // cancelled.
            dismiss()
        }
    }


    /**
     * Landscape limits width to maxHeight and uses maxHeight as height when the default height in
     * px exceeds it. Portrait limits width to maxWidth and wraps height. For example, if maxHeight
     * is 500 and DEFAULT_HEIGHT converts to 384 px, height wraps content.
     */
    private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
        val lp = rootContainer.layoutParams ?: return
        val space = 15f.toPx()
        val maxWidth = context.getScreenWidth() - space
        val maxHeight = context.getScreenHeight() - space
        val width: Int
        val height: Int
        if (isLandscape) {
            // 横屏
            width = DEFAULT_WIDTH.toPx().coerceAtMost(maxHeight)
            height = if (DEFAULT_HEIGHT.toPx() > maxHeight) maxHeight else WindowManager.LayoutParams.WRAP_CONTENT
        } else {
            // 竖屏
            width = DEFAULT_WIDTH.toPx().coerceAtMost(maxWidth)
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        lp.width = width
        lp.height = height
        rootContainer.layoutParams = lp
    }

    override fun onStart() {
        super.onStart()
        // Sizing is redone on each start; if resources are unavailable, the layout's own params
        // stay.
        val configuration = context.resources?.configuration ?: return
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        setupWindowAttribute(context, isLandscape)
    }

    companion object {
        private const val DEFAULT_WIDTH = 320f

        private const val DEFAULT_HEIGHT = 128f
    }
}
