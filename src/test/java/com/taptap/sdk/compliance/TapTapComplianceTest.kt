/*
 * Runs TapTapCompliance.startup against GameBackend. ComplianceRoutes sets each user's age,
 * real-name state, allowed hours and time played today. The result codes go to one callback
 * registered once for the class. The route clock is fixed at 20:30, so hour rules give the same
 * answer on every run. Dialog tests wait for the latest showing dialog that holds a given view,
 * fill it in or press a button, then wait for the next code. waitFor drives the main looper for
 * roughly five seconds at most.
 */
package com.taptap.sdk.compliance

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taptap.sdk.backend.ComplianceRoutes
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.tapAccessToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class TapTapComplianceTest {
    /**
     * The callback is registered once, when the companion object is first loaded. Every test reads
     * from the same queue, which setUp clears.
     */
    companion object {
        /** Every result, as TapTapSdkMgr's callbacks receive them. */
        val codes = LinkedBlockingQueue<Int>()

        init {
            TapTapCompliance.registerComplianceCallback(object : TapTapComplianceCallback {
                override fun onComplianceResult(code: Int, extra: Map<String, Any?>?) {
                    codes.add(code)
                }
            })
        }
    }

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The kit is initialised before the backend starts and before each startup.
        TapTapKit.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(clientId = "cid"))
        GameBackend.start()
        // At 20:30 a user allowed only hours 21..21 is outside the window, which gives 1030.
        ComplianceRoutes.clock = { LocalDateTime.of(2025, 6, 6, 20, 30) }
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        codes.clear()
    }

    @After
    fun tearDown() {
        // Clears the TapTap token set in adultPassesOnceRealNameIsVerified, so later tests start
        // without it.
        tapAccessToken = { null }
        GameBackend.stop()
    }

    /**
     * Tries 500 times, sleeping 10 ms between tries after idling, and returns the first non-null
     * value. If none appears it throws AssertionError.
     */
    private fun <T> waitFor(get: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Returns the first code queued after startup. codes.poll() does not block, so waitFor
     * supplies the waiting.
     */
    private fun startup(user: String): Int {
        TapTapCompliance.startup(activity, user)
        return waitFor { codes.poll() }
    }

    /** Starts for [user] and waits for the dialog holding [viewId]. */
    private fun dialog(user: String, viewId: Int): Dialog {
        // takeIf skips dialogs that are not showing or lack the view, so an older dialog is never
        // returned.
        TapTapCompliance.startup(activity, user)
        return waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(viewId) != null } }
    }

    @Test
    fun adultPassesOnceRealNameIsVerified() {
        // A user the routes know as verified adult passes straight away with 500.
        assertEquals(500, startup("adult"))

        // Setting the real-name state to NONE makes startup open the name and ID card dialog.
        ComplianceRoutes.user("new").realName = ComplianceRoutes.NONE
        val realName = dialog("new", R.id.compliance_submit)
        realName.findViewById<EditText>(R.id.compliance_name).setText("张三")
        realName.findViewById<EditText>(R.id.compliance_id_card).setText("110105199001010011")
        realName.findViewById<View>(R.id.compliance_submit).performClick()
        // The first submission is rejected by the backend. The test waits until the error text
        // becomes visible.
        val error = waitFor { realName.findViewById<TextView>(R.id.compliance_error).takeIf { it.visibility == View.VISIBLE } }
        assertEquals("身份信息有误，请重新输入", error.text.toString())
        // A second ID card number is accepted, and startup completes with 500.
        realName.findViewById<EditText>(R.id.compliance_id_card).setText("110105199001010010")
        realName.findViewById<View>(R.id.compliance_submit).performClick()
        assertEquals(500, waitFor { codes.poll() })

        // Signed in with TapTap: quick verification shares the account's identity.
        GameBackend.tokens["kid-c"] = "key-c"
        tapAccessToken = { "kid-c" to "key-c" }
        ComplianceRoutes.user("tap").realName = ComplianceRoutes.NONE
        dialog("tap", R.id.compliance_positive).findViewById<View>(R.id.compliance_positive).performClick()
        assertEquals(500, waitFor { codes.poll() })
    }

    @Test
    fun minorsAreHeldByAgeHoursAndDailyTime() {
        // Each user is set up and started in turn: age 6 gives 1100, age 12 at 20:30 outside hours
        // 21..21 gives 1030, age 12 with 3600 seconds played today gives 1050, and plain age 12
        // gives 500.
        ComplianceRoutes.user("child").age = 6
        assertEquals(1100, startup("child"))
        ComplianceRoutes.user("night").apply { age = 12; allowedHours = 21..21 }
        assertEquals(1030, startup("night"))
        ComplianceRoutes.user("spent").apply { age = 12; playedToday = 3600 }
        assertEquals(1050, startup("spent"))
        ComplianceRoutes.user("teen").age = 12
        assertEquals(500, startup("teen"))
    }

    @Test
    fun userConfigWithoutRealNameStateOrAgeGives1200() {
        try {
            // The first config is empty. The second has real_name_state without an age. Both are
            // given an allowing age_check_result, so only the missing state or age can produce
            // 1200.
            listOf(mapOf(), mapOf("real_name_state" to mapOf("is_adult" to true))).forEach { config ->
                GameBackend.route("POST", "/anti-addiction/v1/user/config") { config + ("age_check_result" to mapOf("allow" to true)) }
                assertEquals(1200, startup("adult"))
            }
        } finally {
            // The user config route is restored even when an assertion fails, so later tests see
            // the normal routes.
            ComplianceRoutes.init()
        }
    }

    @Test
    fun realNameNotCompletedGives9002() {
        ComplianceRoutes.user("quit").realName = ComplianceRoutes.NONE
        // Closing the real-name form without submitting ends startup with 9002.
        dialog("quit", R.id.compliance_submit).findViewById<View>(R.id.compliance_close).performClick()
        assertEquals(9002, waitFor { codes.poll() })

        // A user under review sees a dialog with a negative button, and pressing it also gives
        // 9002.
        ComplianceRoutes.user("review").realName = ComplianceRoutes.UNDER_REVIEW
        dialog("review", R.id.compliance_negative).findViewById<View>(R.id.compliance_negative).performClick()
        assertEquals(9002, waitFor { codes.poll() })
    }
}
