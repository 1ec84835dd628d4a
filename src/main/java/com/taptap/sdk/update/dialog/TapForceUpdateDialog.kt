/*
 * Shows a forced-update prompt that cannot be cancelled. It displays the new version name, release
 * date and scrollable release notes, and offers only two choices: quit the game or update. The
 * constructor sets the window to full screen with a transparent background, inflates the layout,
 * binds the buttons and text, and registers a view-tracking event. Each onStart then sizes the
 * inner root container for the current orientation. The view fields are lazy lookups, so they only
 * resolve after setContentView has run in init.
 */
package com.taptap.sdk.update.dialog

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.toDateString
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.update.R
import com.taptap.sdk.update.bean.ForceUpdateResult
import com.taptap.sdk.update.extension.runOnMainWithDelay
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.update.internal.UpdateTracker
import com.taptap.sdk.update.utils.getScreenHeight
import com.taptap.sdk.update.utils.getScreenWidth
import kotlin.system.exitProcess

/**
 * 强更弹窗
 */
internal class TapForceUpdateDialog(private val context: Context, private val updateInfo: ForceUpdateResult, private val onUpdateConfirm: ( () -> Unit )) : Dialog(context) {
    /**
     * Resolved on first access. Reading it before setContentView would look in an empty window.
     */
    private val rootContainer by lazy { findViewById<LinearLayout>(R.id.force_update_root) }
    private val exitGame by lazy { findViewById<TextView>(R.id.force_update_exit) }
    private val updateConfirm by lazy { findViewById<TextView>(R.id.force_update_confirm) }
    private val gameVersion by lazy { findViewById<TextView>(R.id.force_update_game_version) }
    private val updateDate by lazy { findViewById<TextView>(R.id.force_update_date) }
    private val updateContent by lazy { findViewById<TextView>(R.id.force_update_content) }
    private val tipsContainer by lazy { findViewById<ViewGroup>(R.id.tips_container) }

    init {
        // The window fills the whole screen and stays transparent, so the visible card size comes
        // only from the root container's layout params set in onStart.
        window?.attributes = window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.CENTER
        }
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Android requires requestFeature before content is added, so this call must stay ahead of
        // setContentView.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tapupdate_dialog_force_update)
        // Together with the next line, this leaves back and outside taps inert; the dialog only
        // closes through its buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Must run after setContentView, because initView touches the lazy view fields.
        initView()
        setOnShowListener {
            UpdateTracker.trackView("tap_force_update_confirm_dialog")
        }
    }

    private fun initView() {

        exitGame.setDebounceClickListener {
            UpdateTracker.trackClick("tap_force_update_confirm_dialog","tap_update_quit_but")
            // Ends the process with status 0 after a 300 ms delay on the main thread. The quit
            // click is tracked before that.
            runOnMainWithDelay(300) {
                exitProcess(0)
            }
        }

        updateConfirm.setDebounceClickListener {
            UpdateTracker.trackClick("tap_force_update_confirm_dialog","tap_update_confirm_but")
            // The dialog is not dismissed here; what happens next is up to the caller's callback.
            onUpdateConfirm()
        }

        gameVersion.text = updateInfo.forceUpdateInfo.versionName
        updateDate.text = updateInfo.forceUpdateInfo.releaseTime.toDateString()

        updateContent.movementMethod = ScrollingMovementMethod()
        updateContent.text = updateInfo.forceUpdateInfo.whatsNew

        // The tips area is shown only when isTapInstalled() is false.
        if (isTapInstalled()) {
            tipsContainer.gone()
        } else {
            tipsContainer.visible()
        }
    }

    /**
     * Landscape caps width by maxHeight, and height becomes maxHeight if the default height in px
     * exceeds it; otherwise height wraps content. Portrait caps width by maxWidth and always wraps
     * height. For example, if maxWidth is 700 and DEFAULT_WIDTH converts to 960 px, width becomes
     * 700.
     */
    private fun setupWindowAttribute(context: Context, isLandscape: Boolean) {
        // If the container has no layout params yet, sizing is skipped and the layout's own values
        // stay.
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
        // Runs on every start, so the orientation is read fresh each time the dialog is shown.
        // With no configuration, sizing is skipped.
        val configuration = context.resources?.configuration ?: return
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        setupWindowAttribute(context, isLandscape)
    }

    companion object {
        /**
         * Width and height in dp, converted with toPx before being compared with screen sizes.
         */
        private const val DEFAULT_WIDTH = 320f

        private const val DEFAULT_HEIGHT = 128f
    }
}
