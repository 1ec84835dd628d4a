/*
 * Helpers that run suspend blocks on the main thread, either inline by suspending the caller or as
 * Jobs launched in the shared achievementScope on IO or main.
 */
package com.taptap.sdk.achievement.extensions

import com.taptap.sdk.achievement.internal.achievementScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}


internal fun runAsync(block: suspend () -> Unit): Job {
    return achievementScope.launch(Dispatchers.IO) {
        block()
    }
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0L, block)
}

/**
 * Even with zero delay the block is queued, not run inline, and cancelling the Job during the
 * delay skips it.
 */
internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit): Job {
    return achievementScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block()
    }
}
