package com.taptap.sdk.compliance.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.taptap.sdk.compliance.R

/**
 * A message with one or two buttons (no [positiveText]: one) and, with [onClose], a close mark.
 * Each dismisses the dialog, then runs its action. Without [onCancel] the back key does nothing.
 */
internal class ReminderDialog(
    activity: Activity,
    title: String,
    description: String,
    positiveText: String?,
    negativeText: String,
    private val onPositive: () -> Unit = {},
    private val onNegative: () -> Unit = {},
    onCancel: (() -> Unit)? = null,
    private val onClose: (() -> Unit)? = null,
) : Dialog(activity) {
    init {
        setContentView(R.layout.compliance_dialog_reminder)
        findViewById<TextView>(R.id.compliance_title).text = title
        findViewById<TextView>(R.id.compliance_content).text = description
        findViewById<Button>(R.id.compliance_positive).apply {
            text = positiveText
            visibility = if (positiveText == null) View.GONE else View.VISIBLE
            setOnClickListener { dismiss(); onPositive() }
        }
        findViewById<Button>(R.id.compliance_negative).apply {
            text = negativeText
            setOnClickListener { dismiss(); onNegative() }
        }
        findViewById<View>(R.id.compliance_close).apply {
            visibility = if (onClose == null) View.GONE else View.VISIBLE
            setOnClickListener { dismiss(); onClose?.invoke() }
        }
        setCancelable(onCancel != null)
        setOnCancelListener { onCancel?.invoke() }
    }
}
