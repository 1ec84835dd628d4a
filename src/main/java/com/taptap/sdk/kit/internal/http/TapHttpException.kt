package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.exception.TapTapException
import kotlinx.serialization.Serializable

/**
 * How a request that got an answer failed: the server said no ([ServerError], with the error object
 * of the envelope's data), or the answer could not be read ([ParseDataError]).
 */
sealed class TapHttpException(message: String) : TapTapException(message) {

    class ServerError(val error: ErrorData) :
        TapHttpException("code=${error.code}, error=${error.error}, msg=${error.msg}")

    class ParseDataError(val httpCode: Int, message: String) : TapHttpException(message)

    /** The envelope's data on failure: {"code": Int, "msg": String, "error": String}. */
    @Serializable
    data class ErrorData(val code: Int = 0, val msg: String? = null, val error: String? = null)
}
