/*
 * Serializable error payload whose fields fall back to defaults when missing.
 */
package com.taptap.sdk.cloudsave.internal.model

import kotlinx.serialization.Serializable

/**
 * When decoding input that lacks "code", code stays -1.
 */
@Serializable
data class CloudSaveError(
    val code: Int = -1,
    val msg: String = "",
    val error: String = ""
)
