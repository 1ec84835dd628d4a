/*
 * Wires the three relation actions of the user profile dialog: unfollow, invite to game and chat.
 * It looks up the action containers once and attaches debounced click listeners that read
 * state.sdkUserId when clicked. Each click submits a "click" tracking event for page "user_card"
 * with its own object type. Unfollow only opens a confirmation dialog whose delegate calls the
 * view model, while invite and chat call the view model directly and then hide the host dialog.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.utils.getDp
import com.taptap.sdk.profile.androidx.R
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.ui.IUserProfileDialogFragment

internal class RelationHolderSetup(
    private val fragment: Fragment,
    private val state: UserProfileState,
    private val viewModel: UserProfileViewModel
) : (DefaultViewHolder) -> Unit {
    override fun invoke(holder: DefaultViewHolder) {
        // These casts throw if the item layout lacks a container or declares it as another view
        // type.
        val chatLayout = holder.itemView.findViewById<View>(R.id.profile_chat_container) as LinearLayout
        val inviteLayout = holder.itemView.findViewById<View>(R.id.profile_invite_container) as LinearLayout
        val unfollowLayout = holder.itemView.findViewById<View>(R.id.profile_unfollow_container) as LinearLayout
        unfollowLayout.setDebounceClickListener {
            // The click only shows the dialog; unfollow happens later, through the lambda given to
            // UnfollowDelegate.
            CommonDialogFragment.Builder(fragment.parentFragmentManager)
                .setDelegate(
                    UnfollowDelegate({
                        viewModel.unfollow(state.sdkUserId)
                    })
                )
                .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_USER_ID, state.sdkUserId)
                .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_PAGE, "user_card")
                .setWidth(300.getDp().toInt())
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .build()
                .show()
            // This event is sent as soon as the dialog is shown, whether or not the user then
            // confirms.
            DefaultTrackEvent.Builder("click")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("not_follow_btn")
                .build()
                .submit()
        }

        inviteLayout.setDebounceClickListener {
            DefaultTrackEvent.Builder("click")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("invite_game_online_btn")
                .build()
                .submit()
            // The host is hidden only when the fragment implements IUserProfileDialogFragment;
            // otherwise it stays visible after the request.
            viewModel.inviteGame(state.sdkUserId)
            (fragment as? IUserProfileDialogFragment)?.hide()
        }

        chatLayout.setDebounceClickListener {
            DefaultTrackEvent.Builder("click")
                .page("user_card")
                .putCtx("has_follow_btn", "0")
                .putCtx("card_sdk_user_id", state.sdkUserId)
                .objectType("message_btn")
                .build()
                .submit()
            // Same order as invite: tracking first, then the view model call, then the optional
            // hide.
            viewModel.chatFriend(state.sdkUserId)
            (fragment as? IUserProfileDialogFragment)?.hide()
        }
    }
}
