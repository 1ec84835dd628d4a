package com.taptap.sdk.common.network.throwable

import java.io.IOException

/**
 * An answer whose envelope says failure, with the data's code, msg and error. An IOException so
 * that it leaves OkHttp's interceptors and the Retrofit call unchanged.
 */
class TapNetworkException(val err: NetworkErr) : IOException(err.msg)

class NetworkErr(val code: Int, val msg: String, val apiErr: ApiErr)

/** The server's error name ("error" in the envelope's data). */
class ApiErr(val err: String?) {
    companion object {
        val INVALID_CLIENT = ApiErr("invalid_client")
        val INVALID_REQUEST = ApiErr("invalid_request")
    }
}
