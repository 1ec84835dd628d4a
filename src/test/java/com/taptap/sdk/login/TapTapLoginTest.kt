/*
 * Tests TapTapLogin's sign-in flow against GameBackend, where SignInService.outcome chooses
 * whether a sign-in is approved, cancelled or refused. setUp starts the backend, initializes
 * TapTapKit and reruns LoginInitializeTask for this test's application; tearDown restores APPROVE,
 * logs out and stops the backend. The login helper starts loginWithScopes and idles the main
 * looper until one of the three callbacks has fired. The main test follows one account from
 * sign-in, through a signed request made under another module's name, to its restore from
 * SharedPreferences after a logout.
 */
package com.taptap.sdk.login

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.backend.SignInService
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TapTapLoginTest {
    /**
     * Created without setup; it is only passed to loginWithScopes and LoginInitializeTask.execute.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    /**
     * The !! fails the test at construction if ServiceManager has no LoginService.
     */
    private val service = ServiceManager.getService(LoginService::class.java)!!

    @Before
    fun setUp() {
        GameBackend.start()
        // What TapTapSdk.init does for login; run here each time, since the start tasks run once a process.
        TapTapKit.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(clientId = "cid"))
        LoginInitializeTask().execute(RuntimeEnvironment.getApplication(), TapTapKit.sdkOptions)
    }

    @After
    fun tearDown() {
        // outcome is shared state, so it is put back before the next test, even after a failure.
        SignInService.outcome = SignInService.Outcome.APPROVE
        service.logout()
        GameBackend.stop()
    }

    /** Signs in as TapTapSdkMgr does; returns what reached the callback ("cancel" on onCancel). */
    private fun login(): Any {
        // Holds the account, the exception, or "cancel", whichever callback fires first.
        var result: Any? = null
        TapTapLogin.loginWithScopes(activity, arrayOf("public_profile"), object : TapTapCallback<TapTapAccount> {
            override fun onSuccess(result2: TapTapAccount) { result = result2 }
            override fun onFail(exception: TapTapException) { result = exception }
            override fun onCancel() { result = "cancel" }
        })
        // Ten-second limit; if nothing arrives by then, result!! throws and fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result!!
    }

    @Test
    fun signInSignsRequestsNotifiesAndSurvivesARestart() {
        val statuses = mutableListOf<Int>()
        // Collects every status the service reports during this test.
        service.registerTapLoginCallback(object : TapTapLoginCallback {
            override fun onLoginStatusChange(status: Int) { statuses += status }
        })
        val account = login() as TapTapAccount
        assertEquals("player", account.name)
        assertEquals(account, TapTapLogin.getCurrentTapAccount())
        assertEquals(account, service.currentTapAccount)

        // Later requests of any module are signed with the new token, and the backend knows it.
        GameBackend.route("GET", "/test/v1/me") { call -> mapOf("kid" to call.user) }
        val param = TapHttp.newBuilder("TapTest", "1.0").enableAuthorization().domain("api.example").build().get("/test/v1/me")
        val kid = runBlocking {
            TapHttpCall(param, TapHttpParser.SdkDefaultParser { it?.get("kid")?.jsonPrimitive?.content },
                TapHttpRetry.SdkDefault(param.backoffHandler)).enqueueResult().getOrThrow()
        }
        // A request built under module "TapTest" was signed with the kid the sign-in produced.
        assertEquals(account.sdkToken!!.kid, kid)

        // The account as the last run left it is read back at start; logout clears it.
        val sp = RuntimeEnvironment.getApplication().getSharedPreferences("tap_login", Context.MODE_PRIVATE)
        val saved = sp.getString("current_account", null)
        service.logout()
        assertNull(TapTapLogin.getCurrentTapAccount())
        // Writing the saved string back after logout stands for a later launch that finds the
        // previous run's account.
        sp.edit().putString("current_account", saved).commit()
        // Rerunning the initialize task reads the account back from preferences.
        LoginInitializeTask().execute(activity, TapTapKit.sdkOptions)
        assertEquals(account, TapTapLogin.getCurrentTapAccount())
        // Across sign-in, logout and restore, exactly two statuses reached the callback, in this
        // order.
        assertEquals(listOf(200001, 200004), statuses)
    }

    @Test
    fun cancelAndRefusalReachTheirCallbacksAndSignNobodyIn() {
        SignInService.outcome = SignInService.Outcome.CANCEL
        // A cancelled sign-in reaches onCancel, which the helper reports as "cancel".
        assertEquals("cancel", login())
        SignInService.outcome = SignInService.Outcome.REFUSE
        // A refused sign-in arrives through onFail, with access_denied in its message.
        val failure = login() as TapTapException
        assertEquals(true, failure.message!!.contains("access_denied"))
        // Neither the cancel nor the refusal left a current account.
        assertNull(TapTapLogin.getCurrentTapAccount())
    }
}
