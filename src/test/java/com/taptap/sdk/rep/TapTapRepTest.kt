/*
 * Robolectric tests call TapTapRep.open against GameBackend and then read the intent the shadow
 * Application recorded. open turns the callback into a return value through a queue: 0 on success
 * or the fail code. Without the client app, the web rep page starts with the game URL
 * percent-encoded as open_url. Once a package named tapPkgName is installed, a taptap URI whose
 * ch_src starts with rep_cid- starts instead.
 */
package com.taptap.sdk.rep

import android.content.pm.PackageInfo
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.tapPkgName
import com.taptap.sdk.rep.internal.TapRepResultCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TapTapRepTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TapTapSdk.init(app, TapTapSdkOptions(clientId = "cid"))
        GameBackend.start()
    }

    @After
    fun tearDown() = GameBackend.stop()

    /** Opens [url] as the app does; the fail code, or 0 on success. */
    private fun open(url: String): Int {
        val result = LinkedBlockingQueue<Int>()
        TapTapRep.open(url, object : TapRepResultCallback {
            override fun onRepSuccess() { result.put(0) }
            override fun onRepFail(errorCode: Int, errorMessage: String) { result.put(errorCode) }
        })
        // poll gives null after 10 seconds without a callback, so the !! fails the test instead of
        // letting it hang.
        return result.poll(10, TimeUnit.SECONDS)!!
    }

    @Test
    fun opensTheAppUriWhenTheClientAppIsInstalledElseTheWebUrl() {
        assertEquals(0, open("https://game.example/event"))
        assertEquals("https://cn.page.example/rep?open_url=https%3A%2F%2Fgame.example%2Fevent",
            shadowOf(app).nextStartedActivity.dataString)

        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = tapPkgName; longVersionCode = 300 })
        assertEquals(0, open("https://game.example/event"))
        val uri = shadowOf(app).nextStartedActivity.data!!
        assertEquals("taptap", uri.scheme)
        assertTrue(uri.getQueryParameter("ch_src")!!.startsWith("rep_cid-"))
    }

    @Test
    fun serverErrorsReachOnRepFailWithTheirCodes() {
        // An empty URL fails with 100002. Re-initialising the kit with an empty clientId makes the
        // next open fail with 100003.
        assertEquals(100002, open(""))
        TapTapKit.init(app, TapTapSdkOptions(clientId = ""))
        assertEquals(100003, open("https://game.example/event"))
    }
}
