/*
 * ViewModel factory that builds one LeaderboardRepository per factory instance and hands it to
 * every view model it creates. The repository's API service targets a base URL chosen from the RND
 * flag and the SDK options.
 */
package com.taptap.sdk.leaderboard.androidx

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.initializer.api.service.InitializerService
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.leaderboard.androidx.utils.NetworkUtils
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderApiViewModel
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.servicemanager.ServiceManager

class LeaderboardFactory(sdkOptions: TapTapSdkOptions) : ViewModelProvider.Factory {

    /**
     * This must stay above repository, because property initializers run in declaration order and
     * repository reads baseUrl.
     */
    private val baseUrl = NetworkUtils.getBaseUrl(TapTapKit.isRND(), sdkOptions)

    /**
     * Although lazy, this is read by the repository initializer during construction, so the lookup
     * happens when the factory is built. The cast fails if the lookup returns null or another
     * type.
     */
    private val initializerService by lazy {
        ServiceManager.getService(InitializerService::class.java) as InitializerService
    }

    private val repository = LeaderboardRepository(
        NetworkUtils.provideApiService(baseUrl, sdkOptions),
        initializerService
    )

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype, and LeaderboardViewModel is
        // checked first. Any unmatched class throws IllegalArgumentException.
        return when {
            modelClass.isAssignableFrom(LeaderboardViewModel::class.java) -> {
                LeaderboardViewModel(repository) as T
            }
            modelClass.isAssignableFrom(LeaderApiViewModel::class.java) -> {
                LeaderApiViewModel(baseUrl, repository) as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
