/*
 * Collects RankState values and renders each into two RecyclerView lists in the filter dialog:
 * group rows from computedGroups on the left and leaderboard rows from computedLeaderboards on the
 * right. Both lists are rebuilt as LayoutViewModel items and handed, with their adapter, to
 * calculateDiff. Clicking a group row asks the dialog's viewModel to select that group by
 * position. Leaderboard rows send view and click events through DefaultTrackEvent, and a click
 * selects the board, notifies the dialog's leaderboardCallback and hides the dialog. After both
 * lists are set, the dialog height may be fixed once.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.components.androidx.R as ComponentsR
import com.taptap.sdk.components.androidx.adapter.core.LayoutViewModel
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.components.androidx.adapter.diff.calculateDiff
import com.taptap.sdk.components.androidx.kdrawable.stateListDrawable
import com.taptap.sdk.leaderboard.androidx.R
import com.taptap.sdk.leaderboard.androidx.data.RankState
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent
import com.taptap.sdk.profile.internal.extension.uiStyle

import kotlinx.coroutines.flow.FlowCollector

internal class RankStateCollector(private val fragment: AndroidxLeaderboardFilterDialogFragment) :
    FlowCollector<RankState> {
    override suspend fun emit(state: RankState) {
        val leftCategoryAdapter = fragment.leftCategoryAdapter
        // Rows are rebuilt from scratch on every emission, in computedGroups order, which later
        // lets a row's adapter position act as its group index.
        val leftCategoryDataSet = state.computedGroups.map { group ->
            LayoutViewModel<RankState.Group>(R.layout.item_filter_category_selected, null).apply {
                setModel(group)
                // Runs once per holder: views are looked up and the click listener is set once,
                // while the nested bind block reruns for every item the holder shows.
                onCreateViewHolder {
                    val selectedIndicator: View =
                        itemView.findViewById(R.id.selectedIndicator)
                    val tvCategoryName: TextView =
                        itemView.findViewById(R.id.tvCategoryName)
                    itemView.setOnClickListener(
                        categoryClickListener(
                            fragment,
                            this
                        )
                    )

                    //动态设置 item View 背景
                    itemView.background = stateListDrawable {
                        selectedState(selectedStateBlock(fragment))
                        defaultState(defaultStateBlock(fragment))
                    }
                    onBindViewHolder {
                        // Reads the model from the row's tag, not the captured group, because a
                        // reused holder may now show another item; a missing tag or model leaves
                        // the row as it was.
                        val adapterItem = itemView.getTag(ComponentsR.id.adapter_item) as? ViewModel<*, *>
                        val category = adapterItem?.model as RankState.Group? ?: return@onBindViewHolder
                        // Sets the view's selected state, which the state list background built
                        // above reacts to, so only the selected row gets the selected drawable.
                        itemView.isSelected = category.isSelected
                        tvCategoryName.text = category.name
                        tvCategoryName.typeface =
                            if (category.isSelected) Typeface.create(Typeface.DEFAULT,
                                Typeface.BOLD) else Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                        selectedIndicator.visibility =
                            if (category.isSelected) View.VISIBLE else View.GONE
                    }
                }
                onExposure { }
            }
        }
        calculateDiff(leftCategoryAdapter, leftCategoryDataSet)

        val rightItemsAdapter = fragment.rightItemsAdapter
        val rightDataSet = state.computedLeaderboards.map { leaderboard ->
            LayoutViewModel<RankState.Group.Leaderboard>(R.layout.item_filter_leaderboard_selected, null).apply {
                setModel(leaderboard)
                onCreateViewHolder {
                    val rightRadioButton: ImageView = itemView.findViewById(R.id.radioButton)
                    val rightOptionName: TextView = itemView.findViewById(R.id.tvOptionName)
                    itemView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // Uses the same tag lookup as bind, so the click acts on whatever
                            // board the row shows now; with no model the click is ignored.
                            val adapterItem =
                                itemView.getTag(ComponentsR.id.adapter_item) as? ViewModel<*, *>
                            val rightItem =
                                adapterItem?.model as RankState.Group.Leaderboard?

                            if (rightItem == null) {
                                return
                            }
                            // The group name comes from the viewModel's current state rather than
                            // from the state this emission received, so it reflects any selection
                            // made since.
                            val curSelectedGroup = fragment.viewModel.rankState.value.curSelectedGroup
                            // With no selected group, the event carries an empty first class name.
                            val groupName = curSelectedGroup?.name ?: ""
                            DefaultTrackEvent.Builder("click").objectType("leader_board_switch").page("user_card")
                                .putCtx("card_sdk_user_id", fragment.filterArguments.sdkUserId)
                                .putCtx("ui_style_type", uiStyle)
                                .putExtras("leader_board_first_class_name", groupName)
                                .putExtras("leader_board_second_class_name", rightItem.name)
                                .build().submit()

                            // Order matters: the viewModel records the choice first, then the
                            // callback, if set, gets the id, name, rank and rankDisplay, and only
                            // then is the dialog hidden.
                            fragment.viewModel.onLeaderboardSelected(rightItem.id)
                            fragment.leaderboardCallback?.onLeaderboardChange(
                                rightItem.id,
                                rightItem.name,
                                rightItem.rank,
                                rightItem.rankDisplay
                            )
                            fragment.hide()
                        }
                    })

                    onBindViewHolder {
                        val adapterItem =
                            itemView.getTag(ComponentsR.id.adapter_item) as? ViewModel<*, *>
                        val rightItem =
                            adapterItem?.model as RankState.Group.Leaderboard? ?: return@onBindViewHolder

                        rightOptionName.text = rightItem.name
                        rightOptionName.typeface =
                            if (rightItem.isSelected) Typeface.create(Typeface.DEFAULT,
                                Typeface.BOLD) else Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
                        rightRadioButton.visibility =
                            if (rightItem.isSelected) View.VISIBLE else View.GONE
                    }
                }
                onExposure {
                    // Each board row reports its first exposure.
                    DefaultTrackEvent.Builder("view").objectType("leader_board_view").page("user_card")
                        .putCtx("data_leader_board_id", leaderboard.id)
                        .putCtx("data_leader_board_title", leaderboard.name)
                        .build().submit()
                }
            }
        }
        calculateDiff(rightItemsAdapter, rightDataSet)

        // The cached height is read through the class, so one value serves every dialog; fixing
        // runs only when nothing is cached yet and this dialog has not fixed its height.
        if (AndroidxLeaderboardFilterDialogFragment.cachedRecyclerViewHeight == 0 && !fragment.isHeightFixed) {
            fragment.fixViewHeightAfterDataLoaded()
        }
    }
}

/**
 * A click on a group row selects that group.
 */
internal fun categoryClickListener(
    fragment: AndroidxLeaderboardFilterDialogFragment,
    holder: RecyclerView.ViewHolder
) = View.OnClickListener {
    // Read at click time because the holder can be rebound to another position; it is NO_POSITION
    // when the row is no longer bound, and then the click is dropped.
    val position = holder.bindingAdapterPosition
    // The position doubles as the group index, which holds because the left rows are mapped in
    // computedGroups order.
    if (position != RecyclerView.NO_POSITION) fragment.viewModel.onGroupSelected(position)
}

/** The selected group row is white. */
internal fun selectedStateBlock(fragment: AndroidxLeaderboardFilterDialogFragment) = DialogWhiteDrawableProvider(fragment)

/** Other group rows are gray with rounded corners. */
internal fun defaultStateBlock(fragment: AndroidxLeaderboardFilterDialogFragment) = GrayDrawableProvider(fragment)
