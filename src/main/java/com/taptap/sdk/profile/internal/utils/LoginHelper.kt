/*
 * Looks up the login service lazily, once, and reports whether a user is logged in and whether
 * given ids match that user.
 */
package com.taptap.sdk.profile.internal.utils

import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager

internal object LoginHelper {
  val loginService: LoginService? by lazy {
    ServiceManager.getService(LoginService::class.java)
  }

  fun isLogin() = loginService?.currentTapAccount != null

  fun isPlayerSelf(openId: String = "", unionId: String = ""): Boolean {
    // Both ids empty never counts as a match; otherwise either id equal to the current account's
    // suffices.
    if (openId.isEmpty() && unionId.isEmpty()) {
      return false
    }
    if (openId == loginService?.currentTapAccount?.openId) {
      return true
    }
    if (unionId == loginService?.currentTapAccount?.unionId) {
      return true
    }
    return false
  }
}
