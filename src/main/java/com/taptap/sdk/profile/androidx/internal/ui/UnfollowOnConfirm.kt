/*
 * Wraps an unfollow of the card's user as a no-argument action for the follow button's
 * confirmation dialog.
 */
package com.taptap.sdk.profile.androidx.internal.ui

import com.taptap.sdk.profile.androidx.internal.viewmodel.UserProfileViewModel

/**
 * Reads state.sdkUserId when invoked, not when constructed.
 */
internal class UnfollowOnConfirm(
    private val viewModel: UserProfileViewModel,
    private val state: UserProfileState
) : () -> Unit {
    override fun invoke() {
        viewModel.unfollow(state.sdkUserId)
    }
}
