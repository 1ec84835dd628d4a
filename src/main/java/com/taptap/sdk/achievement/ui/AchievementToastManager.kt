/*
 * Queues achievement toasts and shows them one at a time in a single AchievementToastView attached
 * to the top activity's window. showToast creates or reuses the view and adds it to the window if
 * it is detached. It then starts the view, or queues the item if one is already showing. The view
 * calls onAnimEnd after each item. onAnimEnd shows the next queued item, or dismisses and detaches
 * the view and drops the reference once the queue is empty.
 */
package com.taptap.sdk.achievement.ui

import android.graphics.PixelFormat
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.visible
import java.lang.ref.WeakReference
import java.util.LinkedList

internal object AchievementToastManager : ToastCallback {

    private val toastQueue: LinkedList<AchievementInfo> by lazy { LinkedList() }

    /**
     * Held weakly so the view does not keep its activity alive; if it has been collected,
     * showToast builds a new one.
     */
    private var toastView: WeakReference<AchievementToastView>? = null

    override fun onAnimEnd() {
        if (toastQueue.size > 0) {
            toastView?.get()?.let {
                it.showNext(toastQueue.pop())
            }
        } else {
            toastView?.get()?.let {
                it.dismiss()
                it.gone()
                (it.parent as? ViewGroup)?.removeView(it)
                // Detaches the view from both its parent and the current top activity's window
                // manager before the reference is cleared.
                TapActivityLifecycleTracker.topActivity?.windowManager?.removeView(it)
            }
            toastView = null
        }
    }

    fun showToast(achievementInfo: AchievementInfo?) {
        if (!TapAchievementInternal.isToastEnable) {
            return
        }
        if (achievementInfo == null) {
            return
        }

        // Without a top activity there is no window to attach to, so the toast is dropped rather
        // than queued.
        val topActivity = TapActivityLifecycleTracker.topActivity ?: return
        if (toastView?.get() == null) {
            toastView = WeakReference(AchievementToastView(topActivity).apply {
                setToastCallback(this@AchievementToastManager)
            })
        }
        val windowManager = topActivity.windowManager
        toastView?.get()?.let {
            val params = WindowManager.LayoutParams().apply {
                this.width = WindowManager.LayoutParams.MATCH_PARENT
                this.height = WindowManager.LayoutParams.WRAP_CONTENT
                this.format = PixelFormat.TRANSPARENT
                this.dimAmount = 0f
                this.gravity = Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)
                this.flags =
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // parent is null only while the view is not attached, so repeated calls do not add it
            // to the window twice.
            if (it.parent == null) {
                windowManager.addView(it, params)
            }
            if (!it.isShowing) {
                it.visible()
                it.showNext(achievementInfo)
            } else {
                // Queued items are popped in FIFO order by onAnimEnd. Example: three toasts in
                // quick succession show the first and queue two, and each then follows the
                // previous one's countdown.
                toastQueue.add(achievementInfo)
            }
        }

    }


}
