/*
 * Small View helpers: visibility toggles, a debounced click listener and a circular clip for
 * images.
 */
package com.taptap.sdk.kit.internal.extensions

import android.graphics.Outline
import android.os.SystemClock
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/** Clicks within 500 ms of the last handled one are dropped. */
fun View.setDebounceClickListener(block: (View) -> Unit) {
    // Lives in the listener's closure, so each listener keeps its own time; only handled clicks
    // update it.
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        // E.g. clicks at 1000, 1300 and 1500 ms: 1300 is dropped (300 ms gap), 1500 is handled
        // (500 ms after 1000).
        if (now - lastClick >= 500L) {
            lastClick = now
            block(it)
        }
    }
}

/** Clips the image to a circle. */
fun ImageView.applyCircleOutline() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setOval(0, 0, view.width, view.height)
        }
    }
    clipToOutline = true
}
