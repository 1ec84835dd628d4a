/*
 * Robolectric tests drive the user profile card from login to follow state. setUp starts
 * GameBackend, initialises the kit, login and leaderboard, and logs in with the public_profile
 * scope. Tests seed ProfileRoutes and then open the card through TapTapProfile.showProfile. The
 * started intent is replayed into a built UserProfileActivity, and waitUntil pumps the main looper
 * until the card's rows appear or the card finishes. Assertions read rendered RecyclerView rows by
 * view id and check ProfileRoutes.following under the account token's kid; tearDown logs out,
 * clears that map and stops the backend.
 */
package com.taptap.sdk.profile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taptap.sdk.backend.Fail
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.ProfileRoutes
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.dialog.AndroidxLeaderboardFilterDialogFragment
import com.taptap.sdk.login.LoginInitializeTask
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.TapTapProfile
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity
import com.taptap.sdk.servicemanager.ServiceManager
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TapTapProfileTest {
    /**
     * Set in setUp from the login callback; the follow test uses its sdkToken kid to find the
     * viewer's follows in ProfileRoutes.following.
     */
    private lateinit var account: TapTapAccount

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The backend is started before any SDK call, so the login below has a server to answer
        // it.
        GameBackend.start()
        TapTapKit.init(app, TapTapSdkOptions(clientId = "cid"))
        // The tasks run by hand with the kit's options; the follow test later opens the
        // leaderboard filter dialog from the card.
        LoginInitializeTask().execute(app, TapTapKit.sdkOptions)
        LeaderboardInitializeTask().execute(app, TapTapKit.sdkOptions)
        var result: TapTapAccount? = null
        // The login activity is only built, not set up. onFail and onCancel leave result null, so
        // waitUntil's assertion fails setUp after ten seconds instead of the !! below.
        TapTapLogin.loginWithScopes(Robolectric.buildActivity(Activity::class.java).get(), arrayOf("public_profile"),
            object : TapTapCallback<TapTapAccount> {
                // Named result2 so it does not shadow the captured var it assigns.
                override fun onSuccess(result2: TapTapAccount) { result = result2 }
                override fun onFail(exception: TapTapException) {}
                override fun onCancel() {}
            })
        waitUntil { result != null }
        account = result!!
    }

    @After
    fun tearDown() {
        ServiceManager.getService(LoginService::class.java)!!.logout()
        // The map outlives a single test, so clearing it keeps one test's follows from showing in
        // the next.
        ProfileRoutes.following.clear()
        GameBackend.stop()
    }

    /**
     * Polls for up to 10 seconds, running queued main-looper tasks and then sleeping 10 ms each
     * turn so background requests can finish. The final check asserts, so a timeout fails the test
     * rather than returning quietly.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    /** Opens the card as the leaderboard page does; gives the activity once its rows are shown. */
    private fun showCard(openId: String): UserProfileActivity {
        TapTapProfile.showProfile(openId)
        // nextStartedActivity pops the intent showProfile started, so its extras reach the
        // activity built from it.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        // Either the card finished by itself, as for an unknown user, or the follow button row is
        // bound.
        waitUntil { activity.isFinishing || text(activity, R.id.item_user_profile_follow_btn) != null }
        return activity
    }

    /**
     * Null while the RecyclerView or the row is missing or unbound, which waitUntil treats as not
     * ready yet.
     */
    private fun text(activity: Activity, id: Int): String? =
        activity.findViewById<RecyclerView>(R.id.rcv)?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Unlike text, a missing RecyclerView throws here; a missing row gives null, which the
     * deleted-account test asserts.
     */
    private fun row(activity: Activity, id: Int): View? = activity.findViewById<RecyclerView>(R.id.rcv).findViewById(id)

    @Test
    fun theCardShowsTheUserAndFollowThenConfirmedUnfollowReachTheBackend() {
        // Traced through the asserts below: spentTips shows verbatim, completedCount 3 over
        // achievementsTotal 10 shows "3/10", and rank 5 shows "#5".
        ProfileRoutes.user("friend", name = "Friend").apply {
            spentTips = "12小时"
            achievementsTotal = 10
            completedCount = 3
            leaderboardId = "lb1"
            leaderboardName = "Weekly"
            rank = 5
            // Because friend already follows the viewer, following back turns the button into
            // "互相关注" rather than back to "关注".
            followsViewer = true
        }
        val activity = showCard("friend")
        assertEquals("Friend", text(activity, R.id.item_user_profile_header_username))
        assertEquals("12小时", text(activity, R.id.item_user_profile_game_duration_value))
        assertEquals("3/10", text(activity, R.id.item_user_profile_achievement_value_text))
        assertEquals("Weekly", text(activity, R.id.item_user_profile_leaderboard_rank_name))
        assertEquals("#5", text(activity, R.id.item_user_profile_leaderboard_rank_value))
        // Ranked on the board: its row opens the leaderboard picker over the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(activity, R.id.item_user_profile_leaderboard_rank_name_container)!!.performClick()
        waitUntil { activity.supportFragmentManager.fragments.any { it is AndroidxLeaderboardFilterDialogFragment } }
        // The viewer does not follow friend yet, so the button reads "关注" even though
        // followsViewer is set.
        assertEquals("关注", text(activity, R.id.item_user_profile_follow_btn))
        // Follows are recorded under the viewer's token kid, and the followed user appears as
        // sdk_friend, not as the openId friend passed to showCard.
        val following = { ProfileRoutes.following[account.sdkToken!!.kid]?.contains("sdk_friend") == true }

        // The label is a TextView inside the clickable button, so clicks go to its parent.
        val button = { row(activity, R.id.item_user_profile_follow_btn)!!.parent as View }
        button().performClick()
        waitUntil { text(activity, R.id.item_user_profile_follow_btn) == "互相关注" }
        assertTrue(following())

        // Unfollowing asks first; only the confirmation unfollows.
        button().performClick()
        // Idling lets the confirmation dialog show so getLatestDialog finds it; the follow stays
        // in place until btn_confirm is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitUntil { text(activity, R.id.item_user_profile_follow_btn) == "关注" }
        assertTrue(!following())
    }

    @Test
    fun aDeletedAccountShowsOnlyTheNoticeAndACloseButton() {
        // achievementsTotal is set so that the missing achievement row can only come from deleted,
        // not from an empty total.
        ProfileRoutes.user("gone").apply { deleted = true; achievementsTotal = 5 }
        val activity = showCard("gone")
        assertEquals("该账号已注销", text(activity, R.id.item_user_profile_header_username))
        assertNull(row(activity, R.id.item_user_profile_game_duration_value))
        assertNull(row(activity, R.id.item_user_profile_achievement_value_text))
        // For a deleted account the button's parent closes the card; performClick finishes the
        // activity at once, so no waitUntil is needed.
        assertEquals("关闭", text(activity, R.id.item_user_profile_follow_btn))
        (row(activity, R.id.item_user_profile_follow_btn)!!.parent as View).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownUserClosesTheCard() {
        // "nobody" is not seeded, so the card finishes, which also ends showCard's wait.
        assertTrue(showCard("nobody").isFinishing)
    }

    @Test
    fun closingTheCardDuringItsRequestShowsNoFailure() {
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        // This route signals its arrival and then blocks the backend thread until release, so the
        // card is destroyed while its request is still open.
        GameBackend.route("GET", "/account/v1/profile") {
            arrived.countDown()
            release.await()
            throw Fail(404, "no such user", "not_found", status = 404)
        }
        try {
            TapTapProfile.showProfile("slow")
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            val controller = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup()
            // The activity is torn down only once the request is in flight.
            assertTrue(arrived.await(10, TimeUnit.SECONDS))
            controller.pause().stop().destroy()
            // The request is still held at this point. The idles run whatever the destroy queued,
            // and no failure toast may appear.
            repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
            assertNull(ShadowToast.getTextOfLatestToast())
        } finally {
            // Counted down in finally, so the blocked route thread is freed even when an assertion
            // fails.
            release.countDown()
            ProfileRoutes.init()
        }
    }
}
