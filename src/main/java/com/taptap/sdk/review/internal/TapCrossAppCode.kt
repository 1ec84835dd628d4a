/*
 * Holds one optional code string, serialized under key "code", null when absent.
 */
package com.taptap.sdk.review.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TapCrossAppCode(
    @SerialName("code")
    var code: String? = null
)
