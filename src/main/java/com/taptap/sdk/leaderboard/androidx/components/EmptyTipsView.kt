/*
 * Shows an empty-state panel made of an icon, a title and a description. The panel is driven by a
 * single State value. Each assignment through setState passes through an observable delegate into
 * updateUI. Default hides the whole view. Empty fills in the content and sizes the icon and text
 * for landscape or portrait.
 */
package com.taptap.sdk.leaderboard.androidx.components

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.taptap.sdk.kit.internal.utils.getDip
import com.taptap.sdk.leaderboard.androidx.databinding.LeaderboardViewEmptyTipsBinding
import kotlin.properties.Delegates

internal class EmptyTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {

    sealed class State {
        data class Default(val screenOrientation: Int) : State()
        data class Empty(
            @DrawableRes val iconRes: Int,
            val title: String,
            val description: String,
            val screenOrientation: Int,
        ) : State()
    }

    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * as soon as it is constructed.
     */
    private val binding: LeaderboardViewEmptyTipsBinding = LeaderboardViewEmptyTipsBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The observable delegate does not run its callback for this initial Default value. The view
     * therefore keeps the layout's own visibility until setState is first called. After that,
     * every assignment re-runs updateUI, even when the new state equals the old one.
     */
    private var curState: State by Delegates.observable(State.Default(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) { property, oldValue, newValue ->
        updateUI(newValue)
    }

    fun setState(state: State) {
        this.curState = state
    }

    private fun updateUI(state: State) {
        when (state) {
            is State.Default -> {
                // GONE rather than INVISIBLE, so a hidden panel takes no space in its parent.
                visibility = GONE
            }

            is State.Empty -> {
                visibility = VISIBLE
                val iconView = binding.ivEmptyIcon
                iconView.setImageResource(state.iconRes)
                binding.tvEmptyTitle.text = state.title
                binding.tvEmptyDescription.text = state.description
                state.apply {
                    // Only the landscape and portrait constants are handled. Any other orientation
                    // value keeps whatever icon size and text sizes the previous Empty state left
                    // behind.
                    when (screenOrientation) {
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> {
                            val layoutParams = iconView.layoutParams
                            // Landscape uses a 200 by 160 icon and a 16/14 text pair. Portrait
                            // uses 140 by 112 and 14/10, so both keep the icon's 5:4 ratio.
                            layoutParams.width = getDip(200)
                            layoutParams.height = getDip(160)
                            iconView.layoutParams = layoutParams
                            with(binding.tvEmptyTitle) {
                                // Assigning textSize calls TextView.setTextSize(float), so these
                                // values are in scaled pixels.
                                textSize = 16f
                            }
                            with(binding.tvEmptyDescription) {
                                textSize = 14f
                            }
                        }

                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                            val layoutParams = iconView.layoutParams
                            // The params object is changed in place and then assigned back, which
                            // asks the view to lay itself out again at the new size.
                            layoutParams.width = getDip(140)
                            layoutParams.height = getDip(112)
                            iconView.layoutParams = layoutParams
                            with(binding.tvEmptyTitle) {
                                textSize = 14f
                            }
                            with(binding.tvEmptyDescription) {
                                textSize = 10f
                            }
                        }
                    }
                }
            }
        }
    }
}
