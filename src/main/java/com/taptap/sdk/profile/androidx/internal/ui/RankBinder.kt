/*
 * Fills a leaderboard row with the board name and with rank text and color, both computed inside
 * with(userProfileState) using the state held by this binder.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.widget.TextView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel

internal class RankBinder(
    private val rankNameText: TextView,
    private val rankText: TextView,
    private val userProfileState: UserProfileState
) : (DefaultViewHolder, List<Any>) -> Unit {
    override fun invoke(holder: DefaultViewHolder, payloads: List<Any>) {
        val tag = holder.itemView.getTag(R.id.adapter_item)
        val leaderboard = (tag as? ViewModel<*, *>)?.model as? UserProfileState.LeaderBoard ?: return

        rankNameText.text = leaderboard.leaderboardName
        rankText.text = with(userProfileState) { leaderboard.getRankText() }
        // The color is resolved using rankText's own context, so it follows that view's resources
        // and theme.
        rankText.setTextColor(
            with(userProfileState) { rankText.context.getRankTextColor(leaderboard) }
        )
    }
}
