/*
 * Runs the achievement module end to end under Robolectric against the local GameBackend. setUp
 * starts the kit and both initializer tasks, marks an activity as resumed and signs in. Only then
 * does it register one callback, which turns every result into a string in results. Each test
 * calls unlock, increment or showAchievements and drives the main looper with settle until no
 * coroutine is left in achievementScope. It then compares the recorded strings, the toast views
 * added to the activity's window manager, or the URL and JavaScript seen by the page's WebView.
 */
package com.taptap.sdk.achievement

import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.widget.TextView
import com.taptap.sdk.achievement.internal.AchievementInitializeTask
import com.taptap.sdk.achievement.internal.achievementScope
import com.taptap.sdk.achievement.web.AchievementWebView
import com.taptap.sdk.backend.AchievementRoutes
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.Page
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
import kotlinx.coroutines.job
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class TapTapAchievementTest {
    /**
     * Robolectric's application context. It is passed to the kit and the initializer tasks and is
     * used for system services.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * setup() takes the activity through to resumed. Login uses it, and the unlock toast is
     * attached to its window manager.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** What reached the callback: "code id steps type" or "fail id code". */
    private val results = CopyOnWriteArrayList<String>()  // written from the main and the IO threads
    /**
     * Each success becomes "code id steps type", for example "70001 first_win 0 NORMAL". A null
     * result shows as "null" in all three fields. Tests can therefore compare whole ordered lists
     * of results.
     */
    private val callback = object : TapAchievementCallback {
        override fun onAchievementSuccess(code: Int, result: TapTapAchievementResult?) {
            results += "$code ${result?.achievementId} ${result?.currentSteps} ${result?.achievementType}"
        }

        override fun onAchievementFailure(achievementId: String, errorCode: Int, errorMessage: String) {
            results += "fail $achievementId $errorCode"
        }
    }

    @Before
    fun setUp() {
        // The backend must be running before the SDK makes any call. The show test later calls
        // start() again and expects it to return the base URL of the server that is already
        // running.
        GameBackend.start()
        // Undoes route changes left by an earlier test, such as the "busy" unlock route.
        AchievementRoutes.reset()
        // What TapTapSdk.init does; run here each time, since the start tasks run once a process.
        TapTapKit.init(app, TapTapSdkOptions(clientId = "cid"))
        LoginInitializeTask().execute(app, TapTapKit.sdkOptions)
        AchievementInitializeTask().execute(app, TapTapKit.sdkOptions)
        // The tracker must see a resumed activity, because login and the unlock toast both need a
        // foreground activity to work with.
        TapActivityLifecycleTracker.onActivityResumed(activity)
        // Holds either the TapTapAccount or the TapTapException. setUp only waits for one of them
        // and does not check which arrived.
        var account: Any? = null
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) { account = result }
            override fun onFail(exception: TapTapException) { account = exception }
        })
        settle { account != null }
        // Registered after login, so only achievement results reach the list.
        TapTapAchievement.registerCallback(callback)
    }

    @After
    fun tearDown() {
        // Lets a showing toast end, so the next test's toast starts afresh.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The callback is removed before logout, so any result produced while signing out is not
        // recorded.
        TapTapAchievement.unregisterCallback(callback)
        ServiceManager.getService(LoginService::class.java)!!.logout()
        GameBackend.stop()
    }

    /** Runs the main looper until every achievement task is done (and [until] holds). */
    private fun settle(until: () -> Boolean = { true }) {
        // The wait is capped at ten seconds. When time runs out the loop simply ends, and the
        // test's assertions report the failure instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        // The do-while always idles at least once, so main-thread work posted by the call just
        // made runs. The loop continues while any child job of achievementScope is alive or
        // until() is false. The ten-millisecond sleep gives IO threads time to move on.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while ((achievementScope.coroutineContext.job.children.any() || !until()) && System.currentTimeMillis() < end)
    }

    @Test
    fun unlockAndIncrementReachTheBackendAndTheCallbackOnce() {
        TapTapAchievement.unlock("first_win")
        settle()
        // A single unlock produces exactly one success entry. It has 0 steps and type NORMAL.
        assertEquals(listOf("70001 first_win 0 NORMAL"), results)
        // The unlock toast shows the achievement's name on the foreground activity.
        val toast = Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager).views.last()
        assertEquals("First win", toast.findViewById<TextView>(R.id.achv_toast_achievement_name).text)

        // A second unlock of the same achievement is answered, but tells nobody.
        TapTapAchievement.unlock("first_win")
        // Even after the backend has run the second unlock, the list still holds one entry.
        settle()
        assertEquals(1, results.size)

        // Progress is reported each time; reaching the goal also unlocks it, and with it the platinum one.
        TapTapAchievement.increment("win_10", 4)
        // 4 then 6 gives 10, which is the goal. The first call reports progress only. The second
        // reports progress, then the unlock of win_10, then the unlock of all_done.
        settle()
        TapTapAchievement.increment("win_10", 6)
        settle()
        // drop(1) skips the first_win entry made at the start of this test.
        assertEquals(
            listOf("70002 win_10 4 NORMAL", "70002 win_10 10 NORMAL", "70001 win_10 10 NORMAL", "70001 all_done 0 PLATINUM"),
            results.drop(1)
        )
    }

    @Test
    fun anUnlockWhileOfflineIsQueuedAndSentWithTheNextCall() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is saved so it can be restored at step 130.
        val network = connectivity.activeNetworkInfo
        // Clearing the active network makes the unlock fail with code 80030 in the callback.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        TapTapAchievement.unlock("first_win")
        settle()
        // The record is kept; the retry pass this call starts may already send it (the stand-in stays reachable).
        assertTrue(results.toString(), "fail first_win 80030" in results)

        // With the network back, the next achievement call also sends the queued unlock.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        TapTapAchievement.increment("win_10", 1)
        // The wait is for exactly three entries. They are compared as a set because the retried
        // unlock and the increment can arrive in either order.
        settle { results.size == 3 }
        assertEquals(setOf("fail first_win 80030", "70001 first_win 0 NORMAL", "70002 win_10 1 NORMAL"), results.toSet())
    }

    @Test
    fun anUnlockWithAnUnreadableAnswerIsReportedAndSentAgainWithTheNextCall() {
        // Until routes are re-initialised, the unlock endpoint answers with the "busy" page, and
        // the callback reports code 80100.
        GameBackend.route("POST", "/achievement/v1/unlock") { Page("busy") }
        TapTapAchievement.unlock("first_win")
        settle()
        // Routes are restored only after the failed unlock has settled, so the retry made with the
        // next call succeeds.
        AchievementRoutes.init()
        assertTrue(results.toString(), "fail first_win 80100" in results)

        TapTapAchievement.increment("win_10", 1)
        // The wait is for the retried unlock in particular, since the increment's entry may arrive
        // before it.
        settle { "70001 first_win 0 NORMAL" in results }
        assertEquals(setOf("fail first_win 80100", "70001 first_win 0 NORMAL", "70002 win_10 1 NORMAL"), results.toSet())
    }

    @Test
    fun showOpensThePageWhichGetsTheCommonParams() {
        // The page is a DialogFragment tagged "achv_page". executePendingTransactions makes it
        // findable straight away.
        TapTapAchievement.showAchievements()
        activity.fragmentManager.executePendingTransactions()
        val page = activity.fragmentManager.findFragmentByTag("achv_page") as DialogFragment
        val webView = page.view!!.findViewById<AchievementWebView>(R.id.achv_web_webview)
        // The URL carries the clientId given in setUp and a portrait layoutOrientation.
        assertEquals(GameBackend.start() + "/achievement?client_id=cid&layoutOrientation=portrait",
            shadowOf(webView).lastLoadedUrl)

        // Sends the message a page would post to the bridge, asking for common params under
        // callback id cb_1.
        webView.send("""{"handlerName":"getCommonParams","callbackId":"cb_1"}""")
        // The answer is delivered on the main looper, so it must be idled before the evaluated
        // JavaScript can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        // The reply must call back into the page's bridge. It must name cb_1 and carry both the
        // TapAchievement module and a mac_key.
        assertTrue(js, js.startsWith("window.WebViewJavascriptBridge._handleMessageFromNative(") &&
            js.contains("cb_1") && js.contains("TapAchievement") && js.contains("mac_key"))
    }
}
