/*
 * Fills a game-duration row by copying the label and value strings straight from the
 * UserProfileState.GameDuration model in the item view's adapter_item tag.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.widget.TextView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel

internal class GameDurationBinder(
    private val labelText: TextView,
    private val valueText: TextView
) : (DefaultViewHolder, List<Any>) -> Unit {
    override fun invoke(holder: DefaultViewHolder, payloads: List<Any>) {
        val tag = holder.itemView.getTag(R.id.adapter_item)
        // With a missing tag or another model type, it returns early and the views keep their
        // earlier text.
        val gameDuration = (tag as? ViewModel<*, *>)?.model as? UserProfileState.GameDuration ?: return
        labelText.text = gameDuration.label
        valueText.text = gameDuration.value
    }
}
