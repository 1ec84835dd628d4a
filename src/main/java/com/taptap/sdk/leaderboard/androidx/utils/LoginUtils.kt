/*
 * Counts the user as logged in only when a LoginService can be injected and its current account's
 * token has a non-empty kid. A missing service, account, token or kid all yield false.
 */
package com.taptap.sdk.leaderboard.androidx.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent

internal object LoginUtils {
    /**
     * 判断是否登录状态
     * 登录条件：获取到信息，且kid不为空
     */
    val isLogin: Boolean
        get() {
            return ServiceManagerComponent.run {
                val loginService by injectOrNull<LoginService>()
                (loginService != null && loginService!!.currentTapAccount?.sdkToken?.kid?.isNotEmpty() ?: false)
            }
        }
}
