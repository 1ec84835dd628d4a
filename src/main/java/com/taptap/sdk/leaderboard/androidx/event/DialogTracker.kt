/*
 * Submits one exposure event once the lifecycle owner is resumed and the dialog has been marked
 * visible. Lifecycle events drive the resumed flag, and setDialogVisible drives the visibility
 * flag. After the event is submitted, pausing, hiding or resuming again does not send another one;
 * only reset or ON_DESTROY allow that.
 */
package com.taptap.sdk.leaderboard.androidx.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent

internal class DialogTracker(
    action: String,
) : LifecycleEventObserver {
    /**
     * build() runs only when the event is reported, so objectType, page and putCtx calls made
     * before the first exposure are included in it.
     */
    private val trackBuilder = DefaultTrackEvent.Builder(action)

    private var isResumed = false
    private var isVisible = false
    /**
     * Stays true through pause and hide, so a dialog that is paused, hidden and shown again
     * reports only once.
     */
    private var hasReported = false

    fun objectType(objectType: String): DialogTracker {
        trackBuilder.objectType(objectType)
        return this
    }

    fun page(page: String): DialogTracker {
        trackBuilder.page(page)
        return this
    }

    fun putCtx(
        key: String,
        value: String,
    ): DialogTracker {
        trackBuilder.putCtx(key, value)
        return this
    }

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event,
    ) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                isResumed = true
            }

            Lifecycle.Event.ON_PAUSE -> {
                isResumed = false
            }

            // Returns early because every flag is cleared, so the report check would always fail
            // anyway.
            Lifecycle.Event.ON_DESTROY -> {
                reset()
                return
            }

            else -> return
        }

        updateVisibilityAndReport()
    }

    fun reset() {
        hasReported = false
        isVisible = false
        isResumed = false
    }

    fun setDialogVisible(isVisible: Boolean) {
        // Repeating the current value is ignored, so this method never triggers a second check.
        if (this.isVisible != isVisible) {
            this.isVisible = isVisible
            updateVisibilityAndReport()
        }
    }

    private fun updateVisibilityAndReport() {
        // For example, ON_RESUME while the dialog is not visible reports nothing. A later
        // setDialogVisible(true) reports. After that, ON_PAUSE followed by ON_RESUME finds
        // hasReported set and skips.
        if (isResumed && isVisible && !hasReported) {
            reportDialogExposure()
            hasReported = true
        }
    }

    private fun reportDialogExposure() {
        trackBuilder.build().submit()
    }
}
