package com.taptap.sdk.kit.internal.http.hanlder

import java.io.IOException

/**
 * Decides whether a request that got no answer is sent again: the wait in milliseconds, or a
 * negative number to give up.
 */
interface TapHttpRetry {
    fun retryDelay(error: Throwable): Long

    /** Retries only failures to reach the server, waiting as long as the request's backoff says. */
    class SdkDefault(private val backoff: TapHttpBackoffHandler) : TapHttpRetry {
        override fun retryDelay(error: Throwable): Long =
            if (error is IOException) backoff.nextDelay() else -1L
    }
}

/** Exponential backoff of one request: 500 ms, then 1 s, then no more tries. */
class TapHttpBackoffHandler(private val maxRetries: Int = 2, private val firstDelay: Long = 500L) {
    private var retries = 0

    fun nextDelay(): Long = if (retries < maxRetries) firstDelay shl retries++ else -1L
}
