/*
 * Keeps at most one non-cancelable loading dialog: a new one dismisses the previous one, and
 * clearing the reference makes repeated dismissLoading calls do nothing.
 */
package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** The loading dialog shown while the compliance flow starts. */
internal object ComplianceUIHelper {
    private var loading: Dialog? = null

    fun showLoading(activity: Activity) {
        dismissLoading()
        loading = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            show()
        }
    }

    fun dismissLoading() {
        loading?.dismiss()
        loading = null
    }
}
