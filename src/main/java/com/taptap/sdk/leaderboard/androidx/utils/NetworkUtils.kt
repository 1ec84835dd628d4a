/*
 * Chooses the leaderboard base URL from the useXdrnd flag and the SDK region, then builds a
 * Retrofit LeaderboardApi for a given URL.
 */
package com.taptap.sdk.leaderboard.androidx.utils

import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.service.LeaderboardApi

internal object NetworkUtils {
    fun getBaseUrl(
        useXdrnd: Boolean,
        sdkOptions: TapTapSdkOptions,
    ) = if (useXdrnd) {
        // With no else branch, each when compiles only while CN and GLOBAL cover every RegionType,
        // so a new region must be added to both.
        when (sdkOptions.region) {
            RegionType.CN -> "https://staging-cn.example"
            RegionType.GLOBAL -> "https://staging-intl.example"
        }
    } else {
        when (sdkOptions.region) {
            RegionType.CN -> "https://service-cn.example"
            RegionType.GLOBAL -> "https://service-intl.example"
        }
    }

    /**
     * Retrofit's create returns a new proxy on each call, so callers should keep the result rather
     * than call this repeatedly.
     */
    fun provideApiService(
        baseUrl: String,
        options: TapTapSdkOptions,
    ): LeaderboardApi = provideRetrofit(baseUrl, options).create(LeaderboardApi::class.java)
}
