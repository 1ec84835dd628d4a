/*
 * Checks on demand whether one view is on screen and submits a single view event carrying the
 * page, object type, context and extras.
 */
package com.taptap.sdk.profile.androidx.internal.track.tracker

import android.graphics.Rect
import android.view.View
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

/** Reports a "view" of [view] once it is on screen, at most once until [reset]. */
internal class ElementTracker(
    private val view: View,
    private val page: String,
    private val objType: String,
    private val ctxMap: Map<String, String>,
    private val extraMap: Map<String, String>,
) {
    private var hasReported = false

    fun reset() {
        hasReported = false
    }

    fun checkVisibilityAndReport() {
        // isShown needs the view and all its ancestors visible; getGlobalVisibleRect is false when
        // the view is wholly clipped. A failed check leaves hasReported unset, so a later call can
        // still report.
        if (hasReported || !view.isShown || !view.getGlobalVisibleRect(Rect())) return
        hasReported = true
        val builder = DefaultTrackEvent.Builder("view").page(page).objectType(objType)
        ctxMap.forEach { (key, value) -> builder.putCtx(key, value) }
        extraMap.forEach { (key, value) -> builder.putExtras(key, value) }
        builder.build().submit()
    }
}
