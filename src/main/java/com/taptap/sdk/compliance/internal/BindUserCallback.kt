/*
 * Handles the result of verifying an access token. On success it stores a new current user built
 * from the stored user id and the verified state, then runs the playable check. On failure it
 * forwards the error straight to the caller.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.UserInfo
import com.taptap.sdk.compliance.model.UserModel
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * access_token 验证结果处理
 */
internal class BindUserCallback(
    private val bindCallback: TapTapCallback<Any?>?,
) : TapTapCallback<IdentityVerifyState> {
    override fun onSuccess(result: IdentityVerifyState) {
        // 更新用户信息
        val userInfo = UserInfo(
            openId = TapComplianceInternal.userId,
            adult = result.ageLimit,
            accessToken = result.accessToken,
        )

        UserModel.updateCurrentUserInfo(userInfo)

        // The caller's bindCallback is not answered here; it is passed on, so it hears back from
        // the playable check only after the user info has been stored.
        TapComplianceInternal.checkPlayable(bindCallback)
    }

    override fun onFail(exception: TapTapException) {
        bindCallback?.onFail(exception)
    }
}
