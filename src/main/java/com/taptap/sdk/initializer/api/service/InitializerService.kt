package com.taptap.sdk.initializer.api.service

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.servicemanager.ServiceManager

/** The region and the pages of the modules, as the SDK was initialized. */
interface InitializerService : ServiceManager.Service {
    val region: RegionType

    /** The leaderboard page; blank when there is none. */
    val leaderboardUrl: String

    /** The achievements page: its deep link for "uri", its web page for "webview". */
    fun getAchievementUrl(type: String): String?
}
