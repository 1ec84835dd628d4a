/*
 * Opens the user profile screen. The two ids, which are empty strings when not given, are wrapped
 * in UserProfileDialogArguments, turned into an intent and started from the context that TapTapKit
 * holds.
 */
package com.taptap.sdk.profile.androidx.internal

import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileActivity
import com.taptap.sdk.profile.androidx.internal.ui.UserProfileDialogArguments

internal object TapProfileInternal {
    /**
     * 显示用户个人中心页面
     *
     * @param openId 用户的 OpenId，可以是自己也可以是他人
     * @param unionId 用户的 UnionId，可以是自己也可以是他人
     */
    fun showProfile(openId: String = "", unionId: String = "") {
        val intent = UserProfileActivity.createIntent(
            UserProfileDialogArguments(openId, unionId)
        )
        TapTapKit.getContext().startActivity(intent)
    }
}
