/*
 * Binds the follow button row of the user profile list on each bind pass. It reads the row's
 * FollowButton model from the item view's tag, installs a click listener built from that model,
 * and styles the button through extension functions declared on the shared UserProfileState.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel

internal class FollowButtonBinder(
    private val followButton: TextView,
    private val state: UserProfileState,
    private val fragment: Fragment,
    private val viewModel: UserProfileViewModel
) : (DefaultViewHolder, List<Any>) -> Unit {
    override fun invoke(holder: DefaultViewHolder, list: List<Any>) {
        // The safe cast turns a missing or foreign tag into null, but a non-null model of another
        // type still makes the second cast throw.
        val data = (holder.itemView.getTag(R.id.adapter_item) as? ViewModel<*, *>)?.model as UserProfileState.FollowButton?
        if (data == null) {
            // Rows without a model are left untouched, keeping any listener and styling from an
            // earlier bind.
            return
        }
        // The listener goes on the whole item view, not just the button, and is replaced on every
        // bind so it always carries the current model.
        holder.itemView.setOnClickListener(
            FollowButtonClickListener(
                data, state, fragment, viewModel
            )
        )

        // The appearance helpers are members of UserProfileState, so they are only reachable
        // inside with(state).
        followButton.background = with(state) { data.getFollowButtonBackground(followButton.context) }
        followButton.setTextColor(
            with(state) { data.getFollowButtonTextColor(followButton.context) }
        )
        followButton.text = with(state) { data.getFollowBtnText() }
    }
}
