/*
 * Repeats TapComplianceInternal.heartbeat on the main looper. start clears any pending beat and
 * posts the first one after an interval, and each beat posts the next one, so only stop ends the
 * cycle.
 */
package com.taptap.sdk.compliance.model

import android.os.Handler
import android.os.Looper
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/** The play-time heartbeat while the game is playable, every [timingInterval] seconds. */
internal object TimingModel {
    /**
     * In seconds and read at each scheduling, so a change applies from the next beat.
     */
    var timingInterval: Int = 2 * 60

    private val handler = Handler(Looper.getMainLooper())
    private val beat = object : Runnable {
        override fun run() {
            TapComplianceInternal.heartbeat()
            handler.postDelayed(this, timingInterval * 1000L)
        }
    }

    fun start() {
        stop()
        handler.postDelayed(beat, timingInterval * 1000L)
    }

    fun stop() = handler.removeCallbacks(beat)
}
