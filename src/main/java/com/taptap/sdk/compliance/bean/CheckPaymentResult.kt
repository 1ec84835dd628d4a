/*
 * The payment check's answer; missing JSON fields decode to false or empty.
 */
package com.taptap.sdk.compliance.bean

import kotlinx.serialization.Serializable

@Serializable
data class CheckPaymentResult(
    val status: Boolean = false,
    val title: String = "",
    val description: String = "",
)
