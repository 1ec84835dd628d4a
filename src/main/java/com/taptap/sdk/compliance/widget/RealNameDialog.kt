/*
 * Sends the typed name and identity number through TapComplianceInternal.submitRealName and routes
 * the answer. On success the dialog closes and the result goes to the callback, or to the
 * under-review dialog instead; on failure the dialog stays open with the message. The close mark
 * dismisses the dialog and tells the callback.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.taptap.sdk.compliance.R
import com.taptap.sdk.compliance.RealNameVerifyCallback
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.internal.TapComplianceInternal
import com.taptap.sdk.compliance.internal.showRealNameSuccessToast
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttpException

/** Name and identity number by hand; the service's error stays shown in the dialog. */
internal class RealNameDialog(
    private val activity: Activity,
    private val callback: RealNameVerifyCallback,
) : Dialog(activity) {
    private val error: TextView

    init {
        setContentView(R.layout.compliance_dialog_realname)
        // The back key and outside touches do not close it; only the close mark or a successful
        // answer dismisses it.
        setCancelable(false)
        error = findViewById(R.id.compliance_error)
        findViewById<View>(R.id.compliance_close).setOnClickListener {
            dismiss()
            callback.onCloseRealName()
        }
        findViewById<View>(R.id.compliance_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        // Only surrounding spaces are removed; empty fields are still sent, and the service judges
        // them.
        val name = findViewById<EditText>(R.id.compliance_name).text.toString().trim()
        val idCard = findViewById<EditText>(R.id.compliance_id_card).text.toString().trim()
        TapComplianceInternal.submitRealName(name, idCard, object : TapTapCallback<IdentityVerifyState> {
            override fun onSuccess(result: IdentityVerifyState) {
                dismiss()
                // Under review opens its dialog instead of calling onRealNameResult.
                if (result.identifyState == IdentityVerifyState.STATE_UNDER_REVIEW) {
                    TapComplianceInternal.showUnderReviewDialog(activity)
                } else {
                    showRealNameSuccessToast()
                    callback.onRealNameResult(result)
                }
            }

            override fun onFail(exception: TapTapException) {
                // The server error's msg is preferred; otherwise the exception's own message is
                // shown.
                error.text = (exception as? TapHttpException.ServerError)?.error?.msg ?: exception.message
                error.visibility = View.VISIBLE
            }
        })
    }
}
