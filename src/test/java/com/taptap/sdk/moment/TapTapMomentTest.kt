/*
 * Checks two moment features under Robolectric: fetching the unread notification count and opening
 * a scene page. setUp starts GameBackend, initializes TapTapKit, reruns the login and moment
 * initialize tasks and installs a moment callback that appends each code and message to codes;
 * tearDown clears the callback, logs out and stops the backend. waitUntil idles the main looper
 * until a condition holds or ten seconds pass. The count test seeds MomentRoutes by the signed-in
 * kid, and the scene test reads the URL loaded by the dialog's WebView.
 */
package com.taptap.sdk.moment

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.MomentRoutes
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.LoginInitializeTask
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TapTapMomentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Every code and message the moment callback received, in arrival order.
     */
    private val codes = mutableListOf<Pair<Int, String?>>()

    @Before
    fun setUp() {
        GameBackend.start()
        // What TapTapSdk.init does for login and moment (its tasks run once a process).
        val app = RuntimeEnvironment.getApplication()
        TapTapKit.init(app, TapTapSdkOptions(clientId = "cid"))
        LoginInitializeTask().execute(app, TapTapKit.sdkOptions)
        MomentInitializeTask().execute(app, TapTapKit.sdkOptions)
        TapTapMoment.tapMomentCallback = TapMomentCallback { code, msg -> codes += code to msg }
    }

    @After
    fun tearDown() {
        TapTapMoment.tapMomentCallback = null
        ServiceManager.getService(LoginService::class.java)!!.logout()
        GameBackend.stop()
    }

    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Unlike the leaderboard test's helper, this one returns silently at the deadline; the
        // asserts that follow then fail on the missing result.
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun theUnreadCountTheServerHoldsReachesTheCallback() {
        // Nobody signed in: the server answers no count.
        TapTapMoment.fetchNotification()
        waitUntil { codes.isNotEmpty() }
        // Exactly one report arrived, with code 20100.
        assertEquals(20100, codes.single().first)

        var account: TapTapAccount? = null
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) { account = result }
            override fun onFail(exception: TapTapException) {}
        })
        waitUntil { account != null }
        // The count is keyed by the signed-in kid, so it can only be seeded after login.
        MomentRoutes.unreadCount[account!!.sdkToken!!.kid] = 3
        codes.clear()
        TapTapMoment.fetchNotification()
        waitUntil { codes.isNotEmpty() }
        // The seeded count 3 arrives as the string "3" with code 20000.
        assertEquals(listOf(20000 to "3"), codes)
    }

    @Test
    fun openingASceneShowsItsMomentPage() {
        // The tracker follows the first test's Application; Robolectric gives each test a new one.
        TapActivityLifecycleTracker.onActivityResumed(activity)
        TapTapMoment.openScene("taprl0788695001")
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The page is the WebView the dialog uses as its content view.
        val page = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        val url = shadowOf(page).lastLoadedUrl
        // The scene id reaches the page as JSON in the "data" query parameter.
        assertEquals("""{"id":"taprl0788695001"}""", Uri.parse(url).getQueryParameter("data"))
        // The most recent callback report is 30000 with an empty message.
        assertEquals(30000 to "", codes.last())
    }
}
