package com.taptap.sdk.profile.androidx.internal.track.tracker

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/**
 * Reports the page's "view" once it is both resumed and visible, at most once until [reset].
 * [ctxMap] is read when the report is made, so entries added later still go with it.
 */
internal class PageTracker(
    private val page: String,
    private val ctxMap: Map<String, String>,
) : LifecycleEventObserver {
    private var isResumed = false
    private var isVisible = true
    private var hasReported = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> isResumed = true
            Lifecycle.Event.ON_PAUSE -> isResumed = false
            else -> return
        }
        report()
    }

    fun setFragmentVisible(isVisible: Boolean) {
        this.isVisible = isVisible
        report()
    }

    fun reset() {
        hasReported = false
        isResumed = false
    }

    private fun report() {
        if (!isResumed || !isVisible || hasReported) return
        hasReported = true
        val builder = DefaultTrackEvent.Builder("view").page(page)
        ctxMap.forEach { (key, value) -> builder.putCtx(key, value) }
        builder.build().submit()
    }
}
