package com.taptap.sdk.kit.internal.http.hanlder

import kotlinx.serialization.json.JsonObject

/**
 * Turns the envelope's data object into the caller's value; null means the data could not be read
 * (the call then fails with TapHttpException.ParseDataError).
 */
interface TapHttpParser<T> {
    fun parse(data: JsonObject?): T?

    class SdkDefaultParser<T>(private val block: (JsonObject?) -> T?) : TapHttpParser<T> {
        override fun parse(data: JsonObject?): T? = block(data)
    }
}
