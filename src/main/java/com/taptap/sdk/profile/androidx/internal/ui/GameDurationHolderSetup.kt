/*
 * Binds the game duration row: it finds the row's label and value views and passes them, wrapped
 * in a GameDurationBinder, to the holder.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.view.View
import android.widget.TextView
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.profile.androidx.R

class GameDurationHolderSetup: (DefaultViewHolder) -> Unit {
    override fun invoke(holder: DefaultViewHolder) {
        holder.onBindViewHolder(
            GameDurationBinder(
                labelText = holder.itemView.findViewById<View>(R.id.item_user_profile_game_duration_label) as TextView,
                valueText = holder.itemView.findViewById<View>(R.id.item_user_profile_game_duration_value) as TextView
            )
        )
    }
}
