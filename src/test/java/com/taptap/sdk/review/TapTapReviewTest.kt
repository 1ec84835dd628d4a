/*
 * A single Robolectric test calls TapTapReview.openReview with the kit initialised for client cid
 * and GameBackend running, then polls for up to 10 seconds for a started activity. The review page
 * URL must lead with client_id=cid and carry a code that AppVersions.reviewCodes holds; tearDown
 * stops the backend.
 */
package com.taptap.sdk.review

import com.taptap.sdk.backend.AppVersions
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapReviewTest {

    @After
    fun tearDown() = GameBackend.stop()

    @Test
    fun openReviewOpensTheReviewPageWithACrossAppCode() {
        val app = RuntimeEnvironment.getApplication()
        TapTapSdk.init(app, TapTapSdkOptions(clientId = "cid"))
        GameBackend.start()
        TapTapReview.openReview()
        val end = System.currentTimeMillis() + 10_000
        while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) Thread.sleep(20)
        val page = shadowOf(app).nextStartedActivity.data!!
        // Only the part before the first & is compared; the code parameter is checked on its own
        // below.
        assertEquals("https://cn.page.example/review?client_id=cid", page.toString().substringBefore("&"))
        assertTrue(AppVersions.reviewCodes.containsKey(page.getQueryParameter("code")))
    }
}
