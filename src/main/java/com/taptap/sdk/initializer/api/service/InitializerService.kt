package com.taptap.sdk.initializer.api.service

import com.taptap.sdk.servicemanager.ServiceManager

/** The pages of the modules, for the region the SDK was initialized with. */
interface InitializerService : ServiceManager.Service {
    /** The leaderboard page; blank when there is none. */
    val leaderboardUrl: String

    /** The achievements page: its deep link for "uri", its web page for "webview". */
    fun getAchievementUrl(type: String): String?
}
