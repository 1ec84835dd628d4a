/*
 * Runs one HTTP request as a suspending call and turns the JSON answer into a Result.
 * enqueueResult loops, waiting on OkHttp's callback through Call.await, and hands the HTTP code
 * and body to read. A transport IOException asks handleDecision for a wait and loops again, so
 * newRequest builds a fresh request on each try. Any answer ends the loop, whatever its HTTP code.
 */
package com.taptap.sdk.kit.internal.http.call

import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.TapHttpParam
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Sends [parameter] and reads the answer's envelope {"success": Boolean, "data": {...}}: success
 * hands data to [parser]; failure gives a ServerError with the data's code/msg/error. A request
 * that reaches no server is sent again while [handleDecision] allows, then fails with its IOException.
 */
class TapHttpCall<T>(
    private val parameter: TapHttpParam,
    private val parser: TapHttpParser<T>,
    private val handleDecision: TapHttpRetry,
) {
    /**
     * Network IOExceptions come back as a failed Result, never thrown; coroutine cancellation
     * still propagates through await and delay.
     */
    suspend fun enqueueResult(): Result<T> {
        while (true) {
            val answer = try {
                parameter.http.client.newCall(parameter.newRequest()).await()
            } catch (e: IOException) {
                // With SdkDefault over a default TapHttpBackoffHandler, the first failure waits
                // 500 ms and the second 1000 ms; the third gets -1, so its IOException is
                // returned.
                val wait = handleDecision.retryDelay(e)
                if (wait < 0) return Result.failure(e)
                delay(wait)
                continue
            }
            return read(answer.first, answer.second)
        }
    }

    private fun read(httpCode: Int, body: String): Result<T> {
        // A body that is not JSON, or whose top level is not an object, gives ParseDataError with
        // the HTTP code.
        val envelope = try {
            TapJson.json.parseToJsonElement(body).jsonObject
        } catch (e: Exception) {
            return Result.failure(TapHttpException.ParseDataError(httpCode, e.message ?: "bad response"))
        }
        // A missing or non-object data field becomes null, which both the parser and the error
        // path accept.
        val data = envelope["data"] as? JsonObject
        if ((envelope["success"] as? JsonPrimitive)?.booleanOrNull == true) {
            val value = parser.parse(data)
                ?: return Result.failure(TapHttpException.ParseDataError(httpCode, "data parse error"))
            return Result.success(value)
        }
        // Error data that fails to decode is dropped; for example, a 500 answer {"success":false}
        // yields ErrorData(code = 500).
        val error = try {
            data?.let { TapJson.json.decodeFromJsonElement<TapHttpException.ErrorData>(it) }
        } catch (e: Exception) {
            null
        }
        return Result.failure(TapHttpException.ServerError(error ?: TapHttpException.ErrorData(code = httpCode)))
    }

    /** The answer's HTTP code and body text. */
    private suspend fun Call.await(): Pair<Int, String> = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { cancel() }
        enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)

            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response even if reading throws. A missing body reads as "",
                    // which read then rejects as ParseDataError.
                    cont.resume(response.use { it.code to (it.body?.string() ?: "") })
                } catch (e: IOException) {
                    // Reading the body can fail after a response arrived; enqueueResult catches
                    // this like a connection failure and may retry.
                    cont.resumeWithException(e)
                }
            }
        })
    }
}
