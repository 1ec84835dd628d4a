package com.taptap.sdk.components.androidx.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

/**
 * Content of a [CommonDialog]: the view, its holder, the binding with the dialog's extras, and
 * the teardown when the dialog is dismissed.
 */
abstract class AbstractDelegate {
    abstract fun onCreateView(inflater: LayoutInflater): View

    open fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {}

    abstract fun onBindHolder(dialog: CommonDialog, holder: CommonDialog.ViewHolder, args: Bundle)

    open fun onViewDestroyed() {}
}
