/*
 * Holds the bound user whose token the play and playable requests send; only updateCurrentUserInfo
 * replaces it.
 */
package com.taptap.sdk.compliance.model

import com.taptap.sdk.compliance.bean.UserInfo

internal object UserModel {
    var currentUser: UserInfo? = null
        private set

    fun updateCurrentUserInfo(userInfo: UserInfo) {
        currentUser = userInfo
    }
}
