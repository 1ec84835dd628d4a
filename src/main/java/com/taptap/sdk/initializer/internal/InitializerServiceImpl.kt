package com.taptap.sdk.initializer.internal

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TAP_HTTP_BASE_URL

/** Page addresses per region (placeholder hosts; the achievement page on the tapsdk.http.baseUrl server when that is set). */
class InitializerServiceImpl : InitializerService {

    private val region: RegionType
        get() = TapTapKit.sdkOptions.region

    private val pageHost: String
        get() = if (region == RegionType.GLOBAL) "https://global.page.example" else "https://cn.page.example"

    /** On the machine the HTTP layer's base-URL setting names, when it is set. */
    override val leaderboardUrl: String
        get() = "${System.getProperty(TAP_HTTP_BASE_URL) ?: pageHost}/leaderboard"

    override fun getAchievementUrl(type: String): String? = when (type) {
        "uri" -> "taptap://taptap.example/achievement?client_id=${TapTapKit.sdkOptions.clientId}"
        "webview" -> "${System.getProperty(TAP_HTTP_BASE_URL) ?: pageHost}/achievement?client_id=${TapTapKit.sdkOptions.clientId}"
        else -> null
    }
}
