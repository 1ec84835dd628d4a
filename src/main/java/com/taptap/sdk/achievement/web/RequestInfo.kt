/*
 * Pairs a URL with the header map that goes with it.
 */
package com.taptap.sdk.achievement.web

internal data class RequestInfo(
    val url: String,
    val headers: Map<String, String>
)
