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

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }

    private fun signIn() {
        GameBackend.start()
        TapTapSdk.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(clientId = "cid"))
        var done = false
        TapTapLogin.loginWithScopes(Robolectric.buildActivity(Activity::class.java).get(), arrayOf("public_profile"),
            object : TapTapCallback<TapTapAccount> {
                override fun onSuccess(result: TapTapAccount) { done = true }
                override fun onFail(exception: TapTapException) = Unit
                override fun onCancel() = Unit
            })
        idleUntil { done }
        LeaderboardRoutes.scores.clear()
        JsLog.start()
    }

    @Test
    fun batchSubmitsEachItemAndStopsAtAMalformedOne() {
        signIn()
        NativeBridge.submitScore("""[["b1",10],["b2"],["b3",5]]""")
        idleUntil { JsLog.statements().isNotEmpty() }
        assertEquals(setOf("b1"), LeaderboardRoutes.scores.keys)
        assertEquals(1, JsLog.statements().size)
        assert(JsLog.statements()[0].contains("onLeaderboardSubmitResult(\"b1\",true,0"))
    }

    @Test
    fun retiredBoardIsRefusedBeforeAnyRequest() {
        signIn()
        NativeBridge.submitLeaderboardScore("wimng39rxywydv52j0", "5")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("window.SdkUtil && window.SdkUtil.onLeaderboardSubmitResult && window.SdkUtil" +
            ".onLeaderboardSubmitResult(\"wimng39rxywydv52j0\",false,-1,\"Leaderboard retired\")"), JsLog.statements())
        assertEquals(emptySet<String>(), LeaderboardRoutes.scores.keys)
    }
}
