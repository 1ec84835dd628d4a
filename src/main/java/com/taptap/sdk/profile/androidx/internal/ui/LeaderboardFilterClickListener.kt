/*
 * Handles a tap on the leaderboard filter. It first submits a click tracking event for the
 * user_card page, recording whether the follow button is shown and the card's SDK user id. It then
 * reads the LeaderBoard model from the holder's tag and has the view model open the filter for it.
 * A LeaderboardChangeForwarder routes the chosen board back into that same view model.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import androidx.fragment.app.Fragment
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent

internal class LeaderboardFilterClickListener(
    private val userProfileState: UserProfileState,
    private val holder: DefaultViewHolder,
    private val viewModel: UserProfileViewModel,
    private val fragment: Fragment
) : (View) -> Unit {
    override fun invoke(view: View) {
        DefaultTrackEvent.Builder("click")
            .page("user_card")
            .putCtx("has_follow_btn", userProfileState.hasFollowBtn(userProfileState.isFollowing))
            .putCtx("card_sdk_user_id", userProfileState.sdkUserId)
            .objectType("user_card_leader_board_button")
            .build()
            .submit()
        // The event above is already submitted even when this tag holds no LeaderBoard and no
        // filter opens.
        val tag = holder.itemView.getTag(R.id.adapter_item)
        val leaderboard = (tag as? ViewModel<*, *>)?.model as? UserProfileState.LeaderBoard ?: return
        viewModel.openLeaderboardFilter(
            fragment,
            leaderboard.leaderboardId,
            leaderboard.sdkUserId,
            LeaderboardChangeForwarder(viewModel)
        )
    }
}
