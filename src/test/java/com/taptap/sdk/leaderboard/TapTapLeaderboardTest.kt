/*
 * Drives the leaderboard module end to end under Robolectric: sign-in, score submission, rank
 * lookup, the web dialog with its JavaScript bridge, the group-and-board picker, and destroying
 * the picker's host activity mid-request. setUp starts GameBackend, initializes the SDK, reruns
 * the login and leaderboard initialize tasks and empties the LeaderboardRoutes maps; tearDown logs
 * out and stops the backend. Results come back on the main thread, so every wait goes through
 * waitFor, which idles the main looper until a condition holds or ten seconds pass. Tests seed
 * LeaderboardRoutes directly and read it back to see what the server recorded.
 */
package com.taptap.sdk.leaderboard

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.LeaderboardRoutes
import com.taptap.sdk.components.androidx.webview.jsbridge.delegate.JavascriptInterfaceDelegate
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.LeaderboardCallback
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.dialog.PlatformLeaderboardDialogFragment
import com.taptap.sdk.leaderboard.api.LeaderboardService
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.login.LoginInitializeTask
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TapTapLeaderboardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A FragmentActivity, because the picker tests add their host fragment through
     * supportFragmentManager.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Before
    fun setUp() {
        // start returns the backend's base URL, checked to be non-empty once setup is done.
        val base = GameBackend.start()
        TapTapSdk.init(app, TapTapSdkOptions(clientId = "cid"))
        // The start tasks run once a process; login's and leaderboard's are run again for this app.
        LoginInitializeTask().execute(app, TapTapKit.sdkOptions)
        LeaderboardInitializeTask().execute(app, TapTapKit.sdkOptions)
        // These route maps outlive a single test, so they are emptied before each test seeds its
        // own data.
        LeaderboardRoutes.scores.clear()
        LeaderboardRoutes.groups.clear()
        assertTrue(base.isNotEmpty())
    }

    @After
    fun tearDown() {
        ServiceManager.getService(LoginService::class.java)!!.logout()
        GameBackend.stop()
    }

    /** Idles the main looper until [done] holds (results arrive on the main thread). */
    private fun waitFor(done: () -> Boolean) {
        // Ten-second deadline; the assert fails the test once it passes instead of looping
        // forever.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue(System.currentTimeMillis() < end)
            // Idling runs callbacks posted to the main thread; the sleep gives background request
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Signs in and returns the account's kid, which the backend uses as this player's key in its
     * score maps.
     */
    private fun signIn(): String {
        var account: TapTapAccount? = null
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result: TapTapAccount) { account = result }
            override fun onFail(exception: TapTapException) = Unit
            override fun onCancel() = Unit
        })
        waitFor { account != null }
        return account!!.sdkToken!!.kid
    }

    /**
     * Returns the SubmitScoresResponse on success or the Int error code on failure, so each caller
     * casts to what it expects.
     */
    private fun submit(id: String, score: Long): Any {
        var result: Any? = null
        TapTapLeaderboard.submitScores(listOf(ScoreItem(id, score)), object : TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            override fun onSuccess(ret: SubmitScoresResponse) { result = ret }
            override fun onFailure(code: Int, message: String) { result = code }
        })
        waitFor { result != null }
        return result!!
    }

    @Test
    fun submittedScoreComesBackAsTheRank() {
        val me = signIn()
        // With rival at 900 and other at 10, a score of 500 should place second.
        LeaderboardRoutes.scores["b1"] = ConcurrentHashMap(mapOf("rival" to 900L, "other" to 10L))
        val answer = submit("b1", 500) as SubmitScoresResponse
        // single also asserts that exactly one item came back for the one score sent.
        assertTrue(answer.items.single().score!!.newBest)
        // The backend recorded the score under this player's kid.
        assertEquals(500L, LeaderboardRoutes.scores["b1"]!![me])

        var rank: UserScoreResponse? = null
        TapTapLeaderboard.loadCurrentPlayerLeaderboardScore("b1", LeaderboardCollection.PUBLIC, null,
            object : TapTapLeaderboardResponseCallback<UserScoreResponse>() {
                override fun onSuccess(ret: UserScoreResponse) { rank = ret }
            })
        waitFor { rank != null }
        // Rank 2 follows from the seeded 900 being the only higher score.
        assertEquals(2L, rank!!.currentUserScore!!.rank)
        assertEquals("2", rank!!.currentUserScore!!.rankDisplay)
    }

    @Test
    fun notSignedInReachesOnlyTheRegisteredCallbacksWith500102() {
        val codes = mutableListOf<Int>()
        // A module-wide callback, added with registerLeaderboardCallback, separate from the
        // per-call callback below.
        val callback = object : TapTapLeaderboardCallback {
            override fun onLeaderboardResult(code: Int, message: String) { codes += code }
        }
        TapTapLeaderboard.registerLeaderboardCallback(callback)
        var own: Any? = null
        TapTapLeaderboard.submitScores(listOf(ScoreItem("b1", 1)), object : TapTapLeaderboardResponseCallback<SubmitScoresResponse>() {
            override fun onSuccess(ret: SubmitScoresResponse) { own = ret }
            override fun onFailure(code: Int, message: String) { own = code }
        })
        // With nobody signed in, the module reports 500102 to the registered callback; the wait
        // covers only that callback.
        waitFor { codes.isNotEmpty() }
        TapTapLeaderboard.unregisterLeaderboardCallback(callback)
        assertEquals(listOf(500102), codes)
        // The per-call callback never fired and the score store stayed empty, so the submit did
        // not reach the server.
        assertEquals(null, own)
        assertTrue(LeaderboardRoutes.scores.isEmpty())
    }

    /**
     * Depth-first search of the view tree, returning the first view of the given class, or null if
     * none matches.
     */
    private fun <T : View> ViewGroup.find(type: Class<T>): T? {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (type.isInstance(child)) return type.cast(child)
            (child as? ViewGroup)?.find(type)?.let { return it }
        }
        return null
    }

    @Test
    fun boardOpensInTheWebDialogAndItsPageOpensTheProfileCard() {
        signIn()
        TapTapLeaderboard.openLeaderboard(activity, "b1", "public")
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog is found through the platform fragmentManager under the BOARD tag.
        val dialog = activity.fragmentManager.findFragmentByTag(BOARD) as PlatformLeaderboardDialogFragment
        val webView = (dialog.view as ViewGroup).find(WebView::class.java)!!
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        // The page URL carries the board id and the collection string given to openLeaderboard.
        assertEquals("${GameBackend.start()}/leaderboard?leaderboard_id=b1&collection=public", shadowOf(webView).lastLoadedUrl)

        // The page asks for a user's card, on the bridge thread.
        val bridge = shadowOf(webView).getJavascriptInterface("TapSDKApi") as JavascriptInterfaceDelegate
        // notice runs on its own thread and is joined before the wait; the message asks handler
        // openTapUserCard to show the card of open_id "friend".
        Thread { bridge.notice("""{"callbackId":"1","handlerName":"openTapUserCard","data":{"open_id":"friend"}}""") }
            .apply { start() }.join()
        var started: String? = null
        // The activity start is posted, so the loop idles until a started activity is recorded.
        waitFor { started = shadowOf(app).nextStartedActivity?.component?.className; started != null }
        assertEquals("com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity", started)
    }

    @Test
    fun pickerListsTheGroupsAndBoardsAndReportsThePick() {
        signIn()
        // Two groups, in insertion order; the picker is expected to list Weekly first.
        LeaderboardRoutes.groups["Weekly"] = listOf("b1", "b2")
        LeaderboardRoutes.groups["Season"] = listOf("b3")
        // Only b1 gets a display name, so b2 should show as its id.
        LeaderboardRoutes.names["b1"] = "Board 1"
        LeaderboardRoutes.scores["b3"] = ConcurrentHashMap(mapOf("u1" to 5L, "u2" to 9L))
        // An empty fragment hosts the picker because showLeaderboard takes a Fragment; commitNow
        // attaches it before the call.
        val host = Fragment()
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        val picked = mutableListOf<Any?>()
        // Opens the picker with b2 and user "u1"; every change the picker reports is appended to
        // picked.
        ServiceManager.getService(LeaderboardService::class.java)!!.showLeaderboard(host, "b2", "u1", object : LeaderboardCallback {
            override fun onLeaderboardChange(selectedLeaderboardId: String, selectedLeaderBoardName: String, userId: Long?, userName: String?) {
                picked.add(listOf(selectedLeaderboardId, selectedLeaderBoardName, userId, userName))
            }
        })
        // A lambda, so each call looks the fragment up afresh; it gives null before the picker is
        // shown and after it closes.
        val root = { activity.supportFragmentManager.findFragmentByTag(PICKER)?.view }
        // Reads the text of each child row currently attached to the RecyclerView.
        fun texts(id: Int, text: Int) = (root()!!.findViewById<RecyclerView>(id)).let { rv ->
            (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(text).text.toString() }
        }
        // Waits until the right-hand list shows the two boards of the first group.
        waitFor { root() != null && texts(R.id.rvRightItems, R.id.tvOptionName).size == 2 }
        assertEquals(listOf("Weekly", "Season"), texts(R.id.rvLeftCategories, R.id.tvCategoryName))
        assertEquals(listOf("Board 1", "b2"), texts(R.id.rvRightItems, R.id.tvOptionName))

        // Clicking the second category, Season, replaces the right-hand list with its single
        // board.
        root()!!.findViewById<RecyclerView>(R.id.rvLeftCategories).getChildAt(1).performClick()
        waitFor { texts(R.id.rvRightItems, R.id.tvOptionName) == listOf("b3") }
        root()!!.findViewById<RecyclerView>(R.id.rvRightItems).getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // b3 has no entry in names, so its id doubles as the name; exactly one pick was reported.
        assertEquals(listOf(listOf("b3", "b3", 2L, "2")), picked)
        // Picking a board also removes the picker fragment.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag(PICKER))
    }

    @Test
    fun closingThePickersActivityDuringItsRequestShowsNoFailure() {
        signIn()
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // The handler counts down arrived, then blocks on release, so the request stays in flight
        // while the host activity is torn down.
        GameBackend.route("GET", "/leaderboard/v1/user-scores") { arrived.countDown(); release.await(); mapOf("groups" to emptyList<Any>()) }
        try {
            // A separate activity, so destroying it leaves the shared one untouched.
            val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
            val host = Fragment()
            controller.get().supportFragmentManager.beginTransaction().add(host, "host").commitNow()
            ServiceManager.getService(LeaderboardService::class.java)!!.showLeaderboard(host, "b1", "u1", object : LeaderboardCallback {
                override fun onLeaderboardChange(selectedLeaderboardId: String, selectedLeaderBoardName: String, userId: Long?, userName: String?) = Unit
            })
            waitFor { arrived.count == 0L }
            controller.pause().stop().destroy()
            // Repeated idles give any failure handling posted after the destroy a chance to run.
            repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
            // No toast was shown for the request that outlived its activity.
            assertNull(ShadowToast.getTextOfLatestToast())
        } finally {
            // In finally, so the blocked backend thread is released even when an assert fails.
            release.countDown()
            LeaderboardRoutes.init()
        }
    }

    /**
     * Fragment tags used to find the web dialog and the picker.
     */
    private companion object {
        const val BOARD = "com_taptap_sdk_leaderboard_androidx_platform_leaderboard_dialog"
        const val PICKER = "com_taptap_sdk_leaderboard_androidx_leaderboard_filter_dialog_fragment"
    }
}
