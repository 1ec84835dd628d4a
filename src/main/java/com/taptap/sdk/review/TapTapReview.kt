/*
 * Opens the game's review page off the main thread. It fetches a cross-app code from the server
 * with retries and picks either the client-app link or the region's web page. It then adds
 * client_id and code as query parameters and starts a view intent.
 */
package com.taptap.sdk.review

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.baseUrl
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.review.internal.ReviewApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TapTapReview {
    private const val TAG = "TapReview"

    /**
     * Built on first use from the SDK's base URL.
     */
    private val apiService: ReviewApiService by lazy {
        provideRetrofit(baseUrl).create(ReviewApiService::class.java)
    }

    /**
     * Opens the game's review page: the client app's when it is installed, else the web page,
     * with the game's client id and a cross-app code from the server.
     */
    @JvmStatic
    fun openReview() {
        // Each call makes a new IO scope, and nothing waits for or cancels the launched job.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A missing code becomes an empty query value instead of a failure.
                val code = RetryUtils.retry(RetryStrategy.Fixed()) { apiService.getCrossAppCode() }.code.orEmpty()
                // An installed client app takes priority over the region, and GLOBAL picks the
                // global page only when the app is absent.
                val page = when {
                    isTapInstalled() -> "taptap://taptap.example/review"
                    TapTapKit.sdkOptions.region == RegionType.GLOBAL -> "https://global.page.example/review"
                    else -> "https://cn.page.example/review"
                }
                val uri = Uri.parse(page).buildUpon()
                    .appendQueryParameter("client_id", TapTapKit.sdkOptions.clientId)
                    .appendQueryParameter("code", code)
                    .build()
                // NEW_TASK lets a context that is not an activity start the page.
                TapTapKit.context.startActivity(
                    Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: Throwable) {
                // Any failure here is only logged, whether network or an unhandled link, and the
                // caller gets no result.
                TapLogger.loge(TAG, "open review failed", e)
            }
        }
    }
}
