/*
 * Decoded JSON response whose three string fields default to empty, so keys absent from the
 * payload still deserialize.
 */
package com.taptap.sdk.rep.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RepResponse(
    val uri: String = "",
    val url: String = "",
    @SerialName("ch_src_prefix") val chSrcPrefix: String = "",
)
