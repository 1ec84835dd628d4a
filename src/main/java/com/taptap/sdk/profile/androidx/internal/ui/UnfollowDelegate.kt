/*
 * Supplies the body of a confirm-or-cancel unfollow dialog that CommonDialog drives through the
 * AbstractDelegate callbacks. When the dialog binds, a view tracking event is submitted. Each
 * button then submits its own click event, runs the caller's callback and dismisses the dialog.
 * Every event takes its page and user id from the bound Bundle under the two companion keys, or
 * empty strings when a key is absent.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.taptap.sdk.components.androidx.dialog.AbstractDelegate
import com.taptap.sdk.components.androidx.dialog.CommonDialog
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

internal class UnfollowDelegate(
    val onConfirmClick: () -> Unit = {},
    val onCancelClick: () -> Unit = {}
) : AbstractDelegate() {

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.user_profile_unfollow_dialog, null)
    }

    override fun onCreateViewHolder(holder: CommonDialog.ViewHolder) {
    }

    override fun onBindHolder(
        dialog: CommonDialog,
        holder: CommonDialog.ViewHolder,
        args: Bundle
    ) {
        // This runs on every bind, so binding the same dialog again submits another view event.
        this.exposeEvent(args)
        holder.getView<View>(R.id.btn_confirm).setOnClickListener {
            // Tracking runs first, then the caller's callback, then dismiss.
            this.unfollowDialogConfirmBtnClickEvent(args)
            this.onConfirmClick()
            dialog.dismiss()
        }
        holder.getView<View>(R.id.btn_cancel).setOnClickListener {
            this.unfollowDialogCancelBtnClickEvent(args)
            this.onCancelClick()
            dialog.dismiss()
        }
    }

    override fun onViewDestroyed() {
    }

    private fun exposeEvent(args: Bundle) {
        DefaultTrackEvent.Builder("view").page(args.getString(USER_FOLLOW_DIALOG_PAGE, "")).objectType("not_follow_dialog").putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID, "")).build().submit()
    }

    private fun unfollowDialogCancelBtnClickEvent(args: Bundle) {
        DefaultTrackEvent.Builder("click").page(args.getString(USER_FOLLOW_DIALOG_PAGE, "")).objectType("not_follow_dialog_cancel").putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID, "")).build().submit()
    }

    private fun unfollowDialogConfirmBtnClickEvent(args: Bundle) {
        DefaultTrackEvent.Builder("click").page(args.getString(USER_FOLLOW_DIALOG_PAGE, "")).objectType("not_follow_dialog_confirm").putExtras("follow_sdk_user_id", args.getString(USER_FOLLOW_DIALOG_USER_ID, "")).build().submit()
    }

    // Keys the caller puts in args; if a key is missing, the tracking events carry an empty page
    // or user id.
    companion object {
        const val USER_FOLLOW_DIALOG_PAGE = "user_follow_dialog_page"
        const val USER_FOLLOW_DIALOG_USER_ID = "user_follow_dialog_user_id"
    }
}
