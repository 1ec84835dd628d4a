/*
 * Builds an activity lifecycle listener that reports the app moving to the background as leaving
 * the game, and moving to the foreground as entering it.
 */
package com.taptap.sdk.compliance.internal

import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks

internal object AppLifecycleCallbackFactory : () -> TapActivityLifecycleCallbacks {
    override fun invoke(): TapActivityLifecycleCallbacks {
        return object : TapActivityLifecycleCallbacks {
            override fun onBackground(context: Context) {
                TapComplianceInternal.leaveGame()
            }

            override fun onForeground(context: Context) {
                TapComplianceInternal.enterGame()
            }

        }
    }
}
