/*
 * Fills an achievement row from the UserProfileState.Achievement model stored in the item view's
 * adapter_item tag, setting the label, the icon and the completed count over the total. If the tag
 * holds no such model, nothing is changed, and payloads are never read, so each call rebinds the
 * whole row.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.widget.ImageView
import android.widget.TextView
import com.taptap.sdk.components.androidx.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewHolder
import com.taptap.sdk.components.androidx.adapter.core.ViewModel

internal class AchievementBinder(
    private val labelText: TextView,
    private val labelIcon: ImageView,
    private val valueText: TextView
) : (DefaultViewHolder, List<Any>) -> Unit {
    override fun invoke(holder: DefaultViewHolder, payloads: List<Any>) {
        val tag = holder.itemView.getTag(R.id.adapter_item)
        val achievement = (tag as? ViewModel<*, *>)?.model as? UserProfileState.Achievement ?: return
        labelText.text = achievement.label
        // The platinum icon comes from the androidx profile resources, and the plain icon comes
        // from the base profile resources.
        labelIcon.setImageResource(
        if (achievement.hasPlatinum) {
            com.taptap.sdk.profile.androidx.R.drawable.ic_achievement_platinum
        } else {
            com.taptap.sdk.profile.R.drawable.ic_achievement
        })
        // For example, 7 completed of 20 shows "7/20".
        valueText.text = "${achievement.achievementCompletedCount}/${achievement.achievementTotalCount}"
    }
}
