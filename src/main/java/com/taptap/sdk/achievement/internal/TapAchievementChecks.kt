/*
 * Guards that achievement actions call before doing any work. checkActionValid runs the
 * initialization, region and login checks in that order. On the first failure it reports an error
 * code through TapAchievementInternal and returns false. The network check and the toast helper
 * are standalone wrappers over NetworkUtil and AchievementToastManager.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.achievement.bean.AchievementInfo
import com.taptap.sdk.achievement.ui.AchievementToastManager
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager

internal fun checkInit(): Boolean {
    return TapAchievementInternal.isInitialized
}

internal fun checkRegion(): Boolean {
    return TapAchievementInternal.regionType == RegionType.CN
}

/**
 * Login counts as valid only when a LoginService is registered and its current account has a
 * non-null sdkToken; a missing service or a missing account both give false.
 */
internal fun checkLogin(): Boolean {
    val loginService = ServiceManager.getService(LoginService::class.java)
    return loginService?.currentTapAccount?.sdkToken != null
}

/**
 * The default empty achievementId lets callers report errors without naming an achievement.
 * Returns true only when all three checks pass.
 */
internal fun checkActionValid(achievementId: String = ""): Boolean {
    var code = 0
    var msg = ""
    // Only the first failing check is logged and reported
    when {
        !checkInit() -> {
            logInfo("checkActionValid fail, need initialize first")
            code = 80000
            msg = "Currently not initialized, please initialize first."
        }
        !checkRegion() -> {
            logInfo("checkActionValid fail, region not supported")
            code = 80001
            msg = "Current RegionType not supported, only support TapTapRegionType.CN"
        }
        !checkLogin() -> {
            logInfo("checkActionValid fail, need login first")
            code = 80002
            msg = "Currently not logged in, please login first."
        }
    }
    // code stays 0 only when no branch matched. Example: initialized but region not CN gives
    // 80001, and login is never checked.
    if (code != 0) {
        TapAchievementInternal.notifyAchievementError(achievementId, code, msg)
        return false
    }
    return true
}

internal fun isNetworkAvailable(): Boolean {
    return NetworkUtil.isNetworkAvailable(TapTapKit.context)
}

internal fun testToast(achievementInfo: AchievementInfo) {
    AchievementToastManager.showToast(achievementInfo)
}
