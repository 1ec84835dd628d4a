/*
 * Turns one user's profile data into the ordered list of card sections that the profile card
 * adapter shows. `calculateItems` wraps small per-section models (header, game duration,
 * achievement, leaderboard, relation or follow button) in `LayoutViewModel`s, sets their models,
 * and attaches holder setup, binder and exposure tracking to each. The extension helpers on the
 * nested models turn their flags into the text, colors and backgrounds that the binders use. Click
 * handlers send navigation requests through `viewModel.events`, and exposure callbacks submit
 * "view" tracking events for the "user_card" page.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.taptap.sdk.common.R
import com.taptap.sdk.components.androidx.adapter.core.DefaultViewModel
import com.taptap.sdk.components.androidx.adapter.core.LayoutViewModel
import com.taptap.sdk.components.androidx.adapter.core.SameModel
import com.taptap.sdk.components.androidx.adapter.core.ViewModel
import com.taptap.sdk.components.androidx.kdrawable.shapeDrawable
import com.taptap.sdk.components.androidx.widgets.RoundedImageView
import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.kit.internal.callback.ExposureCallback
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel
import com.taptap.sdk.profile.internal.track.event.DefaultTrackEvent
import com.taptap.sdk.components.androidx.R as ComponentsR
import com.taptap.sdk.profile.androidx.R as ProfileR

/**
 * Flat snapshot of one profile. `calculateItems` copies its fields into the nested section models,
 * and its `isDeleted`/`isDeactivated` flags decide which sections appear at all.
 */
data class UserProfileState(
    val title: String = "TapTap 名片",
    val nickname: String,
    val avatarUrl: String,
    val backgroundAveColor: String = "",
    val backgroundUrl: String?,
    val gameTime: String,
    val achievementCompletedCount: Int,
    val achievementTotalCount: Int,
    val hasPlatinum: Boolean,
    val leaderboardName: String,
    val leaderboardId: String,
    val rank: Int?,
    val rankDisplay: String?,
    val isFollowing: Boolean,
    val followedBy: Boolean,
    val sdkUserId: String,
    val isDeleted: Boolean,
    val isDeactivated: Boolean,
    val isSelf: Boolean,
) {

    /**
     * Header section model; `userId` gets the state's `sdkUserId`.
     */
    data class Header(
        val userId: String,
        val avatarUrl: String,
        val backgroundAveColor: String = "",
        val backgroundUrl: String?,
        val nickname: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
    ) : SameModel {
        /**
         * Built from the user id, so each section kind has its own id per user.
         */
        override var uniqueId: String = "user_profile_header_$userId"
    }

    /**
     * A deleted or deactivated account shows a fixed closed-account label in place of the
     * nickname, even when a nickname is present.
     */
    internal fun Header.getUsernameText() = if (isDeleted || isDeactivated) {
        "该账号已注销"
    } else {
        nickname
    }

    /**
     * Game duration section model; `label` and `value` are shown as given, with no formatting
     * here.
     */
    data class GameDuration(
        val userId: String,
        val label: String,
        val value: String,
    ) : SameModel {
        override var uniqueId: String = "user_profile_game_duration_$userId"
    }

    /**
     * Achievement section model, created only when `achievementTotalCount` is above zero.
     */
    data class Achievement(
        val userId: String,
        val label: String,
        val achievementTotalCount: Int,
        val achievementCompletedCount: Int,
        val hasPlatinum: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_achievement_$userId"
    }

    /**
     * Leaderboard section model; a null `rank` means no numeric position and decides both the text
     * shown and what a click opens.
     */
    data class LeaderBoard(
        val sdkUserId: String,
        val leaderboardId: String,
        val leaderboardName: String,
        val rank: Int?,
        val rankDisplay: String?,
    ) : SameModel {
        override var uniqueId: String = "user_profile_leaderboard_$sdkUserId"
    }

    /**
     * Three cases: with a rank the text is "#" plus the number (rank 3 gives "#3"); with no rank a
     * non-empty `rankDisplay` is shown verbatim; with neither the text is "--".
     */
    internal fun LeaderBoard.getRankText(): String = if (rank == null) {
        if (rankDisplay.isNullOrEmpty()) {
            "--"
        } else {
            // Smart cast: `isNullOrEmpty` returned false, so the compiler knows `rankDisplay` is
            // non-null here.
            rankDisplay
        }
    } else {
        "#$rank"
    }

    /**
     * Resolves a color resource for the rank text through `ContextCompat`.
     */
    internal fun Context.getRankTextColor(leaderBoard: LeaderBoard): Int {
        return ContextCompat.getColor(
            this, when (leaderBoard.rank) {
                // Ranks 1, 2 and 3 each get their own color. Every other rank, including null,
                // falls to the default gray.
                1 -> R.color.tap_sdk_common_FDDA58
                2 -> R.color.tap_sdk_common_BDBDBD
                3 -> R.color.tap_sdk_common_C89A7B
                else -> R.color.tap_sdk_common_gray_08
            }
        )
    }

    /**
     * Relation section model, used only for a mutual follow (`isFollowing` and `followedBy` both
     * true).
     */
    data class Relation(
        val userId: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
        val isFollowing: Boolean,
        val followedBy: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_relation_$userId"
    }

    /**
     * Follow button section model, used whenever the relation section is not.
     */
    data class FollowButton(
        val userId: String,
        val isDeleted: Boolean,
        val isDeactivated: Boolean,
        val isSelf: Boolean,
        val isFollowing: Boolean,
        val followedBy: Boolean,
    ) : SameModel {
        override var uniqueId: String = "user_profile_follow_button_$userId"
    }

    /**
     * Three backgrounds: open and following, open and not following, or the close style. The self
     * check reads the outer state's `isSelf`, not the model's field.
     */
    internal fun FollowButton.getFollowButtonBackground(context: Context): Drawable {
        return shapeDrawable(
            if (!isDeleted && !isDeactivated && !this@UserProfileState.isSelf) {
                if (isFollowing) {
                    FollowButtonFollowingBackground(context)
                } else {
                    FollowButtonSolidBackground(context)
                }
            } else {
                FollowButtonCloseBackground(context)
            }
        )
    }

    /**
     * Gray for any closed, self or already-following case; white only for the plain "follow"
     * action.
     */
    internal fun FollowButton.getFollowButtonTextColor(context: Context): Int {
        return ContextCompat.getColor(
            context,
            if (isDeleted || isDeactivated || isSelf || isFollowing) {
                R.color.tap_sdk_common_gray_07
            } else {
                R.color.tap_sdk_extension_buttonlabel_white
            }
        )
    }

    /**
     * The closed cases come first, so a deleted account that the viewer follows still gets the
     * close label and never a follow-state label.
     */
    internal fun FollowButton.getFollowBtnText(): String {
        return if (isDeleted || isDeactivated || isSelf) {
            "关闭"
        } else {
            // Following and followed-by gives the mutual label, following alone gives the followed
            // label, and not following gives the follow label, whatever `followedBy` is.
            if (isFollowing && followedBy) {
                "互相关注"
            } else if (isFollowing && !followedBy) {
                "已关注"
            } else {
                "关注"
            }
        }
    }

    /**
     * Tracking flag for "has_follow_btn": "0" when already following, "1" otherwise.
     */
    internal fun hasFollowBtn(isFollowing: Boolean): String {
        return if (isFollowing) {
            "0"
        } else {
            "1"
        }
    }

    // orientation 为 0 时使用竖屏布局，否则使用横屏布局
    internal fun calculateItems(
        fragment: Fragment,
        viewModel: UserProfileViewModel,
        orientation: Int,
    ): List<DefaultViewModel<out SameModel>> = buildList {
        // Builds between two and five sections in a fixed order: header always, then duration,
        // achievement and leaderboard under conditions, then exactly one of relation or follow
        // button. Example: a deleted account yields only header plus a follow button that reads as
        // close.
        val headerLayout =
            if (orientation == 0) {
                ProfileR.layout.item_user_profile_header_portrait
            } else {
                ProfileR.layout.item_user_profile_header_landscape
            }
        // Section with no exposure callback; its binder gets the whole state and the fragment.
        this += LayoutViewModel<Header>(headerLayout, null).apply {
            // Positional arguments must follow the `Header` constructor order; `sdkUserId` fills
            // `userId`.
            setModel(
                Header(
                    sdkUserId, avatarUrl, backgroundAveColor, backgroundUrl, nickname,
                    isDeleted, isDeactivated,
                )
            )
            // Views are looked up once per created holder, and the binder registered here receives
            // them for each bind.
            onCreateViewHolder {
                val background =
                    itemView.findViewById<RoundedImageView>(ProfileR.id.item_user_profile_header_background)
                val username =
                    itemView.findViewById<TextView>(ProfileR.id.item_user_profile_header_username)
                val avatar = itemView.findViewById<ImageView>(ProfileR.id.item_user_profile_header_avatar_iv)
                // Only the top corners of the background image are rounded.
                background.apply {
                    setCornerType(RoundedImageView.TOP)
                }
                onBindViewHolder(HeaderBinder(this@UserProfileState, background, fragment, avatar, username))
            }
            // Header exposure does not submit a tracking event.
            onExposure(NoExposureAction())
        }
        // Closed accounts show no duration, achievement or leaderboard sections.
        if (!(isDeleted || isDeactivated)) {
            val gameDurationLayout = if (orientation == 0) {
                ProfileR.layout.item_user_profile_game_duration_portrait
            } else {
                ProfileR.layout.item_user_profile_game_duration_landscape
            }
            this += LayoutViewModel<GameDuration>(gameDurationLayout, null).apply {
                // `gameTime` is passed through unchanged as the display value.
                setModel(GameDuration(sdkUserId, "游戏时长", gameTime))
                onCreateViewHolder(GameDurationHolderSetup())
                onExposure(NoExposureAction())
            }
        }
        // An achievement total of zero hides the section even for an open account.
        if (!(isDeleted || isDeactivated) && achievementTotalCount > 0) {
            val achievementLayout = if (orientation == 0) {
                ProfileR.layout.item_user_profile_achievement_portrait
            } else {
                ProfileR.layout.item_user_profile_achievement_landscape
            }
            this += LayoutViewModel<Achievement>(achievementLayout, null).apply {
                setModel(
                    Achievement(
                        userId = sdkUserId,
                        label = "游戏成就",
                        achievementTotalCount = achievementTotalCount,
                        achievementCompletedCount = achievementCompletedCount,
                        hasPlatinum = hasPlatinum
                    )
                )
                onCreateViewHolder(AchievementHolderSetup())
                onExposure(NoExposureAction())
            }
        }
        // 没有关系链模块，有排行榜模块
        if (!TapSdkChecker.checkModule("TapRelationLite")
            && TapSdkChecker.checkModule("TapLeaderboard")
            && !(isDeleted || isDeactivated) && leaderboardId.isNotEmpty()
        ) {
            // Reached only when the leaderboard module is present, the relation-lite module is
            // absent, the account is open and `leaderboardId` is not empty.
            val leaderboardLayout = if (orientation == 0) {
                ProfileR.layout.item_user_profile_leaderboard_portrait
            } else {
                ProfileR.layout.item_user_profile_leaderboard_landscape
            }
            // The constructor callback and the `onExposure` block below both submit the same
            // "view" event for the leaderboard button.
            this += LayoutViewModel<LeaderBoard>(
                leaderboardLayout,
                callback = object : ExposureCallback {
                    // `isFollowing` and `sdkUserId` are captured from the state when the list is
                    // built, not read from the bound model.
                    override fun onExposure() {
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("user_card_leader_board_button")
                            .build()
                            .submit()
                    }

                }
            ).apply {
                setModel(
                    LeaderBoard(
                        sdkUserId = sdkUserId,
                        leaderboardId = leaderboardId,
                        leaderboardName = leaderboardName,
                        rank = rank,
                        rankDisplay = rankDisplay,
                    )
                )
                // The click handler is attached once per holder and reads the currently bound
                // model from the item view tag, so its rank check follows rebinding.
                onCreateViewHolder {
                    val rankName =
                        itemView.findViewById<TextView>(ProfileR.id.item_user_profile_leaderboard_rank_name)
                    val rankValue =
                        itemView.findViewById<TextView>(ProfileR.id.item_user_profile_leaderboard_rank_value)
                    val rankContainer =
                        itemView.findViewById<View>(ProfileR.id.item_user_profile_leaderboard_rank_name_container)
                    rankContainer.setDebounceClickListener {
                        // If the tag is missing or holds no `LeaderBoard`, the chain yields null
                        // and the first branch runs, the same as an unranked user.
                        if (((itemView.getTag(ComponentsR.id.adapter_item) as? ViewModel<*, *>)?.model as? LeaderBoard)?.rank == null) {
                            DefaultTrackEvent.Builder("click")
                                .page("user_card")
                                .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
                                .putCtx("card_sdk_user_id", sdkUserId)
                                .objectType("user_card_leader_board_button")
                                .build()
                                .submit()
                            // Unranked: tracks a click, then asks for the leaderboard itself.
                            // `tryEmit` does not suspend, and nothing here checks its result.
                            viewModel.events.tryEmit(
                                UserProfileEvent.ShowLeaderboard(leaderboardId)
                            )
                        } else {
                            // Ranked: asks for the leaderboard user list and passes the fragment
                            // along, with no click tracking on this branch.
                            viewModel.events.tryEmit(
                                UserProfileEvent.ShowLeaderboardUserList(leaderboardId, fragment)
                            )
                        }
                    }
                    // The binder gets the two text views and the state, so rank text and color are
                    // applied at bind time.
                    onBindViewHolder(RankBinder(rankName, rankValue, this@UserProfileState))
                }
                // Submits the same view event as the constructor callback above.
                onExposure {
                    DefaultTrackEvent.Builder("view")
                        .page("user_card")
                        .putCtx("has_follow_btn", hasFollowBtn(isFollowing))
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("user_card_leader_board_button")
                        .build()
                        .submit()
                }
            }
        }
        // The relation section replaces the follow button only when the relation module is
        // present, the account is open, and the follow is mutual; in every other case the follow
        // button is added.
        this += if (TapSdkChecker.checkModule("TapRelation")
            && !(isDeleted || isDeactivated) && (isFollowing && followedBy)
        ) {
            // 已互关关系链信息
            LayoutViewModel<Relation>(
                ProfileR.layout.item_user_profile_relation,
                callback = object : ExposureCallback {
                    // One exposure of the relation section records three button views (message,
                    // invite, not-follow), each with "has_follow_btn" set to "0".
                    override fun onExposure() {
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "0")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("message_btn")
                            .build()
                            .submit()
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "0")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("invite_game_online_btn")
                            .build()
                            .submit()
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "0")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("not_follow_btn")
                            .build()
                            .submit()

                    }

                }).apply {
                setModel(
                    Relation(
                        userId = sdkUserId,
                        isDeleted = isDeleted,
                        isDeactivated = isDeactivated,
                        isFollowing = isFollowing,
                        followedBy = followedBy
                    )
                )
                // Holder setup gets the fragment, the whole state and the view model, so it can
                // read state fields and emit events.
                onCreateViewHolder(
                    RelationHolderSetup(
                        fragment,
                        this@UserProfileState,
                        viewModel
                    )
                )
                // Repeats the three view events of the constructor callback.
                onExposure {
                    DefaultTrackEvent.Builder("view")
                        .page("user_card")
                        .putCtx("has_follow_btn", "0")
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("message_btn")
                        .build()
                        .submit()
                    DefaultTrackEvent.Builder("view")
                        .page("user_card")
                        .putCtx("has_follow_btn", "0")
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("invite_game_online_btn")
                        .build()
                        .submit()
                    DefaultTrackEvent.Builder("view")
                        .page("user_card")
                        .putCtx("has_follow_btn", "0")
                        .putCtx("card_sdk_user_id", sdkUserId)
                        .objectType("not_follow_btn")
                        .build()
                        .submit()
                }
            }
        } else {
            // Reached for any case that is not a mutual follow, including self, deleted and
            // deactivated accounts.
            val followButtonLayout = if (orientation == 0) {
                ProfileR.layout.item_user_profile_follow_button_portrait
            } else {
                ProfileR.layout.item_user_profile_follow_button_landscape
            }
            // 未互相关注，关系链信息
            LayoutViewModel<FollowButton>(
                followButtonLayout,
                callback = object : ExposureCallback {
                    // Works from the state flags captured at build time: closed accounts track the
                    // close button, followed accounts track not-follow, others track follow with
                    // flag "1".
                    override fun onExposure() {
                        if (!isDeactivated && !isDeleted) {
                            if (isFollowing) {
                                DefaultTrackEvent.Builder("view")
                                    .page("user_card")
                                    .putCtx("has_follow_btn", "0")
                                    .putCtx("card_sdk_user_id", sdkUserId)
                                    .objectType("not_follow_btn")
                                    .build()
                                    .submit()
                            } else {
                                DefaultTrackEvent.Builder("view")
                                    .page("user_card")
                                    .putCtx("has_follow_btn", "1")
                                    .putCtx("card_sdk_user_id", sdkUserId)
                                    .objectType("follow_btn")
                                    .build()
                                    .submit()
                            }
                        } else {
                            DefaultTrackEvent.Builder("view")
                                .page("user_card")
                                .putCtx("has_follow_btn", "0")
                                .putCtx("card_sdk_user_id", sdkUserId)
                                .objectType("user_card_close_button")
                                .build()
                                .submit()
                        }
                    }

                }).apply {
                setModel(
                    FollowButton(
                        userId = sdkUserId,
                        isDeleted = isDeleted,
                        isDeactivated = isDeactivated,
                        isSelf = isSelf,
                        isFollowing = isFollowing,
                        followedBy = followedBy
                    )
                )
                // Only the button view is looked up here. Text, color and background come from the
                // binder, which holds the state, fragment and view model.
                onCreateViewHolder {
                    val followBtn =
                        itemView.findViewById<TextView>(ProfileR.id.item_user_profile_follow_btn)
                    onBindViewHolder(FollowButtonBinder(followBtn, this@UserProfileState, fragment, viewModel))
                }
                // Same three-way choice as the callback above, but it reads flags from the bound
                // model in the item view tag, not from the captured state.
                onExposure {
                    val model = (itemView.getTag(ComponentsR.id.adapter_item) as? ViewModel<*, *>)?.model
                            as FollowButton?
                    if (model == null) {
                        // Without a bound model no event is submitted.
                        return@onExposure
                    }
                    // Closed accounts are checked before follow state, so a followed deleted
                    // account still tracks the close button.
                    if (model.isDeactivated || model.isDeleted) {
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "0")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("user_card_close_button")
                            .build()
                            .submit()
                    } else if (model.isFollowing) {
                        // Already following: tracks the not-follow button with "has_follow_btn"
                        // "0".
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "0")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("not_follow_btn")
                            .build()
                            .submit()
                    } else {
                        // Not following: the only case that tracks "follow_btn" and sets
                        // "has_follow_btn" to "1".
                        DefaultTrackEvent.Builder("view")
                            .page("user_card")
                            .putCtx("has_follow_btn", "1")
                            .putCtx("card_sdk_user_id", sdkUserId)
                            .objectType("follow_btn")
                            .build()
                            .submit()
                    }
                }
            }
        }
    }
}
