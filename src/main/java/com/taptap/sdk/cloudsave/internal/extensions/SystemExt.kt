/*
 * Coroutine helpers for the cloud save module. They share one lazily created scope backed by a
 * single-thread executor. runAsync and runOnMainWithDelay pass their own dispatcher to launch,
 * which replaces that executor for the coroutines they start.
 */
package com.taptap.sdk.cloudsave.internal.extensions

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val cloudSaveScope: CoroutineScope by lazy {
    CoroutineScope(
        Executors.newSingleThreadExecutor { Thread("tap_achievement") }.asCoroutineDispatcher()
    )
}

/**
 * Suspends the caller until block finishes on the main thread.
 */
internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block()
    }
}

internal fun runAsync(block: suspend () -> Unit): Job = cloudSaveScope.launch(Dispatchers.IO) {
    block()
}

internal fun runOnMain(block: suspend () -> Unit) = runOnMainWithDelay(0, block)

/**
 * A delay of 0 still posts block to the main queue instead of running it at once. The returned Job
 * can cancel it.
 */
internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit) = cloudSaveScope.launch(Dispatchers.Main) {
    delay(delayMillis)
    block()
}
