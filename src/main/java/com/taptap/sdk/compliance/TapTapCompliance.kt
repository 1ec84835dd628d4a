package com.taptap.sdk.compliance

import android.app.Activity
import com.taptap.sdk.compliance.internal.TapComplianceInternal

/**
 * Anti-addiction compliance: [startup] checks the user's real name and play limits, and every
 * registered [TapTapComplianceCallback] gets the outcome code (500 may play; 1030 outside the
 * allowed hours; 1050 no time left today; 1100 not allowed by age; 9002 real name not completed;
 * 1200 error, with a "description").
 */
object TapTapCompliance {

    /** Adds [callback]; callbacks stay registered and each one gets every later result. */
    @JvmStatic
    fun registerComplianceCallback(callback: TapTapComplianceCallback) {
        TapComplianceInternal.complianceCallbacks.add(callback)
    }

    /** Starts the check for [userId], the game's identifier of the user. */
    @JvmStatic
    fun startup(activity: Activity, userId: String) {
        TapComplianceInternal.startupWithTapTap(activity, userId)
    }
}
