/*
 * Binds the achievement row of the user profile list: when called with a holder, it looks up the
 * row's label, icon and value views and hands them, wrapped in an AchievementBinder, to the
 * holder.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.profile.androidx.R

class AchievementHolderSetup : (DefaultViewHolder) -> Unit {
    override fun invoke(holder: DefaultViewHolder) {
        // The casts throw if an id is absent from the item layout or names a view of another type.
        holder.onBindViewHolder(
            AchievementBinder(
                labelText = holder.itemView.findViewById<View>(R.id.item_user_profile_achievement_label_text) as TextView,
                labelIcon = holder.itemView.findViewById<View>(R.id.item_user_profile_achievement_icon) as ImageView,
                valueText = holder.itemView.findViewById<View>(R.id.item_user_profile_achievement_value_text) as TextView
            )
        )
    }
}
