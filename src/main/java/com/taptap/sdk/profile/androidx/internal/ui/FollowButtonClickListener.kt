/*
 * Decides what a click on the card's follow button does and sends one click event naming the
 * branch taken.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.taptap.sdk.components.androidx.dialog.CommonDialogFragment
import com.taptap.sdk.kit.internal.utils.getDp
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.ui.IUserProfileDialogFragment

/**
 * The follow button row's click, after the label it shows: "关闭" (deleted, deactivated or self)
 * closes the card, a followed user gets the unfollow confirmation, anyone else is followed.
 */
internal class FollowButtonClickListener(
    private val data: UserProfileState.FollowButton,
    private val state: UserProfileState,
    private val fragment: Fragment,
    private val viewModel: UserProfileViewModel
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Branches are tried in order, so a deleted, deactivated or self user closes the card even
        // when isFollowing is set. Each branch yields the event's object type and has_follow_btn
        // flag; a user not yet followed gives follow_btn and 1.
        val (objectType, hasFollowBtn) = when {
            // The card hides only if the fragment implements IUserProfileDialogFragment, but the
            // close event is sent either way.
            data.isDeleted || data.isDeactivated || data.isSelf -> {
                (fragment as? IUserProfileDialogFragment)?.hide()
                "user_card_close_button" to "0"
            }

            data.isFollowing -> {
                // The confirmation goes on the parent fragment's manager, 300 dp wide, and the
                // unfollow waits for UnfollowOnConfirm.
                CommonDialogFragment.Builder(fragment.parentFragmentManager)
                    .setDelegate(UnfollowDelegate(UnfollowOnConfirm(viewModel, state)))
                    .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_USER_ID, state.sdkUserId)
                    .putExtras(UnfollowDelegate.USER_FOLLOW_DIALOG_PAGE, "user_card")
                    .setWidth(300.getDp().toInt())
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .build()
                    .show()
                "not_follow_btn" to "0"
            }

            else -> {
                viewModel.follow(state.sdkUserId)
                "follow_btn" to "1"
            }
        }
        // Submitted once per click for every branch, before the follow request or the dialog has
        // any outcome.
        DefaultTrackEvent.Builder("click")
            .page("user_card")
            .putCtx("has_follow_btn", hasFollowBtn)
            .putCtx("card_sdk_user_id", state.sdkUserId)
            .objectType(objectType)
            .build()
            .submit()
    }
}
