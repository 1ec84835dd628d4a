/*
 * This Robolectric test checks TapTapUpdate.checkForceUpdate against GameBackend, toggling
 * AppVersions.forceUpdate between two checks. The helper starts the check and pumps the main
 * looper until UpdateScope's job has no child coroutines, for at most 10 seconds. With no forced
 * update no dialog appears. With one, TapForceUpdateDialog shows 1.1.0, and its confirm button
 * opens the web app page carrying the client id and UpdateTracker.sessionId. tearDown stops the
 * backend and resets forceUpdate for later tests.
 */
package com.taptap.sdk.update

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.taptap.sdk.backend.AppVersions
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.update.dialog.TapForceUpdateDialog
import com.taptap.sdk.update.extension.UpdateScope
import com.taptap.sdk.update.internal.UpdateTracker
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TapTapUpdateTest {

    @After
    fun tearDown() {
        GameBackend.stop()
        AppVersions.forceUpdate = false
    }

    /** Runs the check as TapTapSdkMgr does, until its requests and dialogs are done. */
    private fun checkForceUpdate() {
        TapTapUpdate.checkForceUpdate()
        val end = System.currentTimeMillis() + 10_000
        // do-while idles at least once, so work posted by checkForceUpdate runs even before any
        // coroutine is live. The loop ends when no children remain or after 10 seconds, with no
        // assertion on timeout.
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (UpdateScope.coroutineContext.job.children.any() && System.currentTimeMillis() < end)
    }

    @Test
    fun aForcedUpdateShowsTheDialogAndNoUpdateNone() {
        val app = RuntimeEnvironment.getApplication()
        TapTapSdk.init(app, TapTapSdkOptions(clientId = "cid"))
        GameBackend.start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The tracker follows the first test's Application; Robolectric gives each test a new one.
        TapActivityLifecycleTracker.onActivityResumed(activity)

        checkForceUpdate()
        // With forceUpdate still false, the check must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog())

        AppVersions.forceUpdate = true
        checkForceUpdate()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is TapForceUpdateDialog && dialog.isShowing)
        assertEquals("1.1.0", dialog.findViewById<TextView>(R.id.force_update_game_version).text)
        // Without the client app, confirming opens the web page, with this session in the link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        dialog.findViewById<TextView>(R.id.force_update_confirm).performClick()
        // The link is read from the resumed activity's shadow, so the confirm button must start
        // the page from that activity.
        assertEquals("https://cn.page.example/app?identifier=cid&sess_id=${UpdateTracker.sessionId}",
            shadowOf(activity).nextStartedActivity.dataString)
    }
}
