/*
 * Applies the enter-game check. An allowed result marks the user playable and announces it. A
 * false result changes nothing. A failure clears canPlay and shows the error message as a toast.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast

/**
 * 进行游戏验证回调
 */
internal class EnterGameCallback : TapTapCallback<Boolean> {
    override fun onSuccess(allowPlay: Boolean) {
        if (allowPlay) {
            TapComplianceInternal.canPlay = true
            TapComplianceInternal.noticeGamePlayable()
        }
    }

    override fun onFail(exception: TapTapException) {
        TapComplianceInternal.canPlay = false
        exception.message.showToast()
    }
}
