/*
 * Wraps a payment check. The result always goes to the caller first, and a false status also opens
 * a reminder dialog with code 1005 showing the result's title and description.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.bean.CheckPaymentResult
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

internal class CheckPaymentCallback(
    private val callback: TapTapCallback<CheckPaymentResult>?,
    private val activity: Activity,
) : TapTapCallback<CheckPaymentResult> {
    override fun onSuccess(result: CheckPaymentResult) {
        callback?.onSuccess(result)

        // The dialog is shown in addition to the callback, not instead of it, so the caller
        // already knows payment is blocked while the reminder is on screen.
        if (!result.status) {
            val returnText = activity.getString(R.string.compliance_return_game)

            TapComplianceInternal.showReminderDialog(
                1005,
                result.title,
                result.description,
                null,
                returnText,
            )
        }
    }

    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
    }
}
