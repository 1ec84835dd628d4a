/*
 * Serializable response holding one nested set of browser, uri and webview URL strings.
 */
package com.taptap.sdk.leaderboard.repository

import kotlinx.serialization.Serializable

@Serializable
data class UrlResponse(
    val url: Url,
) {
    @Serializable
    data class Url(
        val browser: String,
        val uri: String,
        val webview: String
    )
}
