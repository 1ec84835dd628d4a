/*
 * Binds the header row of the user profile dialog. It reads the Header model from the item tag,
 * loads the background image through one of two paths depending on the shared state, then loads a
 * circular avatar and sets the username. Image loading goes through Glide with the host fragment's
 * context, so it needs the fragment to be attached when binding runs.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.taptap.sdk.common.utils.ColorUtils
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.components.androidx.extension.loadImageWithGradientOverlay
import com.taptap.sdk.components.androidx.widgets.RoundedImageView
import com.taptap.sdk.kit.internal.extensions.applyCircleOutline

internal class HeaderBinder(
    private val state: UserProfileState,
    private val backgroundImage: RoundedImageView,
    private val fragment: Fragment,
    private val avatarImage: ImageView,
    private val username: TextView,
) : (DefaultViewHolder, List<Any>) -> Unit {
    override fun invoke(holder: DefaultViewHolder, list: List<Any>) {
        // A missing or foreign tag yields null and ends the bind; a model of another type makes
        // the cast throw.
        val data = (holder.itemView.getTag(R.id.adapter_item) as? ViewModel<*, *>)?.model as UserProfileState.Header?
        if (data == null) {
            return
        }
        // A non-empty average colour selects the gradient overlay path; the colour is parsed after
        // removing a leading "0x", so a value such as "0xAABBCC" reaches the parser as "AABBCC".
        if (state.backgroundAveColor.isNotEmpty()) {
            backgroundImage.loadImageWithGradientOverlay(
                imageUrl = data.backgroundUrl ?: "",
                color = ColorUtils.parseColor(state.backgroundAveColor.removePrefix("0x")),
                requestOptions = RequestOptions().placeholder(com.taptap.sdk.profile.androidx.R.drawable.ic_placeholder_user_profile_header).dontAnimate(),
            )
        } else {
            // requireContext throws if the fragment is detached when the row is bound.
            Glide.with(fragment.requireContext())
                .load(data.backgroundUrl)
                .placeholder(com.taptap.sdk.profile.androidx.R.drawable.ic_placeholder_user_profile_header)
                .dontAnimate()
                .into(backgroundImage)
        }

        // The circular outline is set before loading so the placeholder is clipped as well.
        avatarImage.applyCircleOutline()
        // The same avatar drawable serves as placeholder and error image, so a failed or null URL
        // leaves the default avatar.
        Glide.with(fragment.requireContext())
            .load(data.avatarUrl)
            .placeholder(com.taptap.sdk.profile.androidx.R.drawable.ic_placeholder_avatar)
            .error(com.taptap.sdk.profile.androidx.R.drawable.ic_placeholder_avatar)
            .dontAnimate()
            .into(avatarImage)


        // Username text is built by an extension on UserProfileState, reached through with(state).
        username.text = with(state) { data.getUsernameText() }
    }
}
