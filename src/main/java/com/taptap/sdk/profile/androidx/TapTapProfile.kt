package com.taptap.sdk.profile.androidx

import com.taptap.sdk.profile.androidx.internal.TapProfileInternal

/**
 * 显示用户个人中心页面
 * 
 */
object TapTapProfile {
    /**
     * 显示用户个人中心页面
     *
     * @param openId 用户的 OpenId，可以是自己也可以是他人
     * @param unionId 用户的 UnionId，可以是自己也可以是他人
     */
    @JvmStatic
    fun showProfile(openId: String = "", unionId: String = "") {
        // Both ids are passed on unchanged, including the empty defaults.
        TapProfileInternal.showProfile(openId, unionId)
    }
}
