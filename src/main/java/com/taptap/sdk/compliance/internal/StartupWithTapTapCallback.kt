/*
 * Reacts to the startup fetch of the real-name configuration. Both outcomes first dismiss the
 * loading indicator. On success it goes on to the identification check for the held activity; on
 * failure it logs the error and reports message 1200.
 */
package com.taptap.sdk.compliance.internal

import android.app.Activity
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.widget.ComplianceUIHelper
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException

/**
 * TapComplianceInternal.startupWithTapTap
 *
 */
internal class StartupWithTapTapCallback(private val activity: Activity) : TapTapCallback<RealNameConfig?> {
    override fun onSuccess(result: RealNameConfig?) {
        ComplianceUIHelper.dismissLoading()
        // Identification goes ahead after any successful fetch, even when result is null; the
        // result itself is only logged.
        TapComplianceInternal.checkUserIdentification(activity)
        logInfo("fetchRealNameConfig success: result=${result}")
    }

    override fun onFail(exception: TapTapException) {
        ComplianceUIHelper.dismissLoading()
        logError("fetchRealNameConfig fail: cause ${exception.message}", exception)
        TapComplianceInternal.notifyMessageInternal(
            1200,
            mapOf("description" to "应用配置参数无效")
        )
    }

}
