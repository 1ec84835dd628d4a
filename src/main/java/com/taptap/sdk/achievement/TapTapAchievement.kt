/*
 * Exposes the achievement operations as static entry points, each of which first checks SDK
 * initialization and returns without doing anything if that check fails. Otherwise every method
 * forwards its arguments unchanged to TapAchievementInternal, so the SDK must be initialized
 * before any call, including registering callbacks or changing the toast setting.
 */
package com.taptap.sdk.achievement

import com.taptap.sdk.achievement.internal.TapAchievementInternal
import com.taptap.sdk.initializer.api.check.TapSdkChecker

object TapTapAchievement {

        @JvmStatic
        fun increment(achievementId: String, steps: Int = 0) {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            TapAchievementInternal.incrementSteps(achievementId, steps)
        }

        @JvmStatic
        fun registerCallback(callback: TapAchievementCallback) {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            TapAchievementInternal.registerAchievementCallback(callback)
        }

        @JvmStatic
        fun setToastEnable(enable: Boolean) {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            // Writes the flag straight into shared state on TapAchievementInternal rather than
            // going through a method call.
            TapAchievementInternal.isToastEnable = enable
        }

        @JvmStatic
        fun showAchievements() {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            TapAchievementInternal.showAchievements()
        }

        @JvmStatic
        fun unlock(achievementId: String) {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            TapAchievementInternal.unlockAchievement(achievementId)
        }

        @JvmStatic
        fun unregisterCallback(callback: TapAchievementCallback) {
            if (!TapSdkChecker.checkInitialize()) {
                return
            }
            TapAchievementInternal.unregisterAchievementCallback(callback)
        }

}
