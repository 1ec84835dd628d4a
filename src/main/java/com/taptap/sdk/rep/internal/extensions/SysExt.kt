/*
 * Coroutine launchers plus URL and error-message helpers for the Rep module. All launchers share
 * repScope, whose Job parents every coroutine, while each launch names its own dispatcher.
 */
package com.taptap.sdk.rep.internal.extensions

import android.net.Uri
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val repScope by lazy {
    val threadPool = Executors.newSingleThreadExecutor { Thread("tap_rep") }
    CoroutineScope(threadPool.asCoroutineDispatcher())
}

internal suspend fun dispatchMain(block: suspend () -> Unit) {
    withContext(Dispatchers.Main) {
        block.invoke()
    }
}

internal fun runAsync(block: suspend () -> Unit): Job {
    // Dispatchers.IO passed here replaces the scope's single-thread dispatcher, so the block runs
    // on the IO pool.
    return repScope.launch(Dispatchers.IO) {
        block.invoke()
    }
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0L, block)
}

internal fun runOnMainWithDelay(delayMillis: Long = 0L, block: suspend () -> Unit): Job {
    // A zero delay returns at once, so runOnMain simply posts the block to the main thread.
    return repScope.launch(Dispatchers.Main) {
        delay(delayMillis)
        block.invoke()
    }
}

internal fun String.appendSessionPlaceholder(useUtm: Boolean = false): String {
    val uri = Uri.parse(this)
    val sessionName = if (useUtm) "utm_sid" else "sess_id"
    return uri.buildUpon().apply {
        encodedQuery(uri.encodedQuery.let {
            if (it.isNullOrEmpty()) "${sessionName}={SID}"
            else "${it}&${sessionName}={SID}"
        })
    }.build().toString()
}

internal fun Throwable.getErrorMessage(backupErrorMessage: String = ""): String {
    // Without a connection, every error gets the same fixed message, and its own text is not
    // looked at.
    if (!NetworkUtil.isNetworkAvailable(
            TapTapKit.context
        )
    ) {
        return "当前无网络连接"
    }

    return when (this) {
        is TapHttpException.ServerError -> {
            // The elvis return exits the whole function, so a null server message yields
            // backupErrorMessage.
            this.error.msg ?: return backupErrorMessage
        }

        is TapNetworkException -> {
            val msg = this.err.msg
            if (msg.isEmpty()) {
                return backupErrorMessage
            }
            msg
        }

        else -> this.message ?: return backupErrorMessage
    }
}

private fun getFormatValue(d: Double): String {
    // Values above 10 drop decimals and others keep one, rounding half up: 12.5 gives "13" and
    // 3.25 gives "3.3".
    val decimalFormat =
        DecimalFormat(if (d > 10f) "#" else "#.#").apply {
            roundingMode = RoundingMode.HALF_UP
        }
    return decimalFormat.format(d)
}
