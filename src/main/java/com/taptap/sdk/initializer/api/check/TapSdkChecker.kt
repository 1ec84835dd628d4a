package com.taptap.sdk.initializer.api.check

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit

object TapSdkChecker {

    /** Module name to a class only that module carries. */
    private val modules = mapOf(
        "TapLeaderboard" to "com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard",
    )

    /** False (and logged) until the SDK is initialized. */
    @JvmStatic
    fun checkInitialize(): Boolean {
        val ok = TapTapKit.isInitialized()
        if (!ok) TapLogger.loge("TapSdkChecker", "TapTap SDK is not initialized")
        return ok
    }

    /** Whether the app carries the module named [module]. */
    @JvmStatic
    fun checkModule(module: String): Boolean {
        val className = modules[module] ?: return false
        return try {
            Class.forName(className, false, TapSdkChecker::class.java.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
