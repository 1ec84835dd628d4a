/*
 * Shows a leaderboard dialog over an activity and hides it again.
 */
package com.taptap.sdk.leaderboard.ui

import android.app.Activity

interface ILeaderboardDialogFragment {
    fun show(activity: Activity)

    fun hide()
}
