/*
 * Consumes the playable check, whose result pairs a limited flag with the server response. It
 * sends the response to limited-user handling, or sends code 500 to listeners when there is no
 * limit, and then completes the caller's callback.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPlayableCallback(
    private val bindCallback: TapTapCallback<Any?>?,
) : TapTapCallback<Pair<Boolean, CheckPlayResult>> {
    /**
     * bindCallback receives onSuccess(null) whether or not play limits apply, after the internal
     * handling.
     */
    override fun onSuccess(result: Pair<Boolean, CheckPlayResult>) {
        val (limited, response) = result

        if (limited) {
            TapComplianceInternal.handleLimitedUser(response)
        } else {
            TapComplianceInternal.notifyMessageInternal(500)
        }

        bindCallback?.onSuccess(null)
    }

    override fun onFail(exception: TapTapException) {
        // On failure the caller hears first, and then compliance listeners get code 1200 with a
        // network-error description.
        bindCallback?.onFail(exception)
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "网络异常，请稍后重试"),
        )
    }
}
