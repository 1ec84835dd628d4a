/*
 * Checks leaderboard submits and rank queries made through NativeBridge against the local game
 * backend. The backend's LeaderboardRoutes.scores map shows what reached the server. signIn starts
 * the backend, initialises the SDK, logs in, waits for success, then clears the stored scores and
 * the JsLog capture. That way each test sees only its own requests and callbacks. Results are read
 * from the JS statements the bridge emits.
 */
package com.plugin

import android.app.Activity
import android.os.Looper
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.LeaderboardRoutes
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLogin
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Leaderboard submits as the game makes them: NativeBridge -> TapTapSdkMgr -> TapTapLeaderboard. */
@RunWith(RobolectricTestRunner::class)
class TapTapSdkMgrLeaderboardTest {

    /**
     * Idles the main looper in 10 ms steps until done holds or ten seconds pass. On timeout it
     * returns silently, so the assertions that follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun signIn() {
        GameBackend.start()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(clientId = "cid"))
        // Only onSuccess sets this. A failed or cancelled login leaves it false, and signIn then
        // waits out the full ten seconds.
        var done = false
        TapTapLogin.loginWithScopes(Robolectric.buildActivity(Activity::class.java).get(), arrayOf("public_profile"),
            object : TapTapCallback<TapTapAccount> {
                override fun onSuccess(result: TapTapAccount) { done = true }
                override fun onFail(exception: TapTapException) = Unit
                override fun onCancel() = Unit
            })
        idleUntil { done }
        // Cleared after login, so only the test's own submits are counted.
        LeaderboardRoutes.scores.clear()
        JsLog.start()
    }

    @Test
    fun batchSubmitsEachItemAndStopsAtAMalformedOne() {
        signIn()
        // The second item has no score. Only b1 is expected to reach the server and be reported,
        // so b3 after it is never sent and exactly one statement appears.
        NativeBridge.submitScore("""[["b1",10],["b2"],["b3",5]]""")
        idleUntil { JsLog.statements().isNotEmpty() }
        assertEquals(setOf("b1"), LeaderboardRoutes.scores.keys)
        assertEquals(1, JsLog.statements().size)
        assert(JsLog.statements()[0].contains("onLeaderboardSubmitResult(\"b1\",true,0"))
    }

    @Test
    fun retiredBoardIsRefusedBeforeAnyRequest() {
        signIn()
        // This board id is refused without a request: the answer carries false, -1 and
        // "Leaderboard retired", and the backend stores nothing.
        NativeBridge.submitLeaderboardScore("wimng39rxywydv52j0", "5")
        // One idle is enough here, because no network answer is awaited.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("window.SdkUtil && window.SdkUtil.onLeaderboardSubmitResult && window.SdkUtil" +
            ".onLeaderboardSubmitResult(\"wimng39rxywydv52j0\",false,-1,\"Leaderboard retired\")"), JsLog.statements())
        assertEquals(emptySet<String>(), LeaderboardRoutes.scores.keys)
    }

    @Test
    fun rankAfterASubmitAndSignedOutGoesToTheRegisteredOnRankCb() {
        signIn()
        NativeBridge.submitLeaderboardScore("b1", "10")
        idleUntil { JsLog.statements().isNotEmpty() }
        NativeBridge.loadCurrentLeaderboardRank("b1")
        idleUntil { JsLog.statements().size > 1 }
        // The second statement is the rank answer: rank 1, since b1's submit is the only score on
        // that board.
        assertEquals("window.SdkUtil && window.SdkUtil.onLeaderboardRankResult && window.SdkUtil" +
            ".onLeaderboardRankResult(\"b1\",1,\"1\",0,\"\")", JsLog.statements()[1])

        // With a rank callback registered and the player logged out, the submit answers only
        // onRankCb. The stored score stays 10, so the 20 never reached the server.
        NativeBridge.registerLeaderboard()
        ServiceManager.getService(LoginService::class.java)!!.logout()
        // Cleared after logout, so the comparison holds only the submit's answer.
        JsLog.start()
        NativeBridge.submitLeaderboardScore("b1", "20")
        idleUntil { JsLog.statements().isNotEmpty() }
        // Unregistered before the assertions, so bridge state set here does not carry into other
        // tests.
        NativeBridge.unregisterLeaderboard()
        assertEquals(listOf("window.SdkUtil && window.SdkUtil.onRankCb && window.SdkUtil.onRankCb()"), JsLog.statements())
        assertEquals(10L, LeaderboardRoutes.scores["b1"]!!.values.single())
    }
}
