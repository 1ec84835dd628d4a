package com.taptap.sdk.profile.internal.ui

/** A profile card that can be put on a target and taken down again. */
interface IUserProfileDialogFragment {
    fun show(target: ActivityTarget)

    fun hide()
}
