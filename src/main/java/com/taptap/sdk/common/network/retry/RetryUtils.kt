package com.taptap.sdk.common.network.retry

import com.taptap.sdk.common.network.throwable.TapNetworkException
import kotlinx.coroutines.delay
import java.io.IOException

sealed class RetryStrategy {
    /** Up to [retries] more tries, [intervalMillis] apart. */
    class Fixed(val retries: Int = 2, val intervalMillis: Long = 500L) : RetryStrategy()
}

object RetryUtils {
    /**
     * Runs [block] again when it fails to reach the server; an answer (including a server error)
     * or any other failure is returned or thrown at once.
     */
    suspend fun <T> retry(strategy: RetryStrategy, block: suspend () -> T): T {
        var tries = 0
        while (true) {
            try {
                return block()
            } catch (e: IOException) {
                if (e is TapNetworkException || strategy !is RetryStrategy.Fixed || tries++ >= strategy.retries) throw e
                delay(strategy.intervalMillis)
            }
        }
    }
}
