package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

object TapJson {
    /** Fields the code does not know (from servers or JS) are skipped. */
    @JvmStatic
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }
}
