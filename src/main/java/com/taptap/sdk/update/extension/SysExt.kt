/*
 * Coroutine helpers for the update module, all sharing one IO-backed scope.
 */
package com.taptap.sdk.update.extension

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal val UpdateScope by lazy { CoroutineScope(Dispatchers.IO) }

internal fun runAsync(block: suspend () -> Unit): Job = UpdateScope.launch(Dispatchers.IO) {
    block.invoke()
}

/**
 * Runs block on the main thread after the delay. The default delay of zero still posts the block
 * instead of running it inline.
 */
internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit): Job =
    UpdateScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block.invoke()
    }
