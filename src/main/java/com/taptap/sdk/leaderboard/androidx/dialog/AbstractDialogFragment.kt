/*
 * Reports a single exposure event for each created leaderboard dialog through a DialogTracker.
 * onCreate builds the tracker from the subclass's action and attaches it to the fragment
 * lifecycle, which supplies the resumed state. onViewCreated and hide switch the tracker's
 * visibility. onDestroy detaches the tracker and clears its state.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.taptap.sdk.leaderboard.androidx.event.DialogTracker
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment

internal abstract class AbstractDialogFragment : DialogFragment(), ILeaderboardDialogFragment {
    /**
     * Read in onCreate, so subclasses must be able to supply it before any view exists.
     */
    abstract val action: String

    /**
     * Assigned in onCreate, so calling hide earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var dialogTracker: DialogTracker

    override fun hide() {
        dialogTracker.setDialogVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialogTracker = DialogTracker(action)
        lifecycle.addObserver(dialogTracker)
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycle.removeObserver(dialogTracker)
        dialogTracker.reset()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogTracker.setDialogVisible(true)
    }
}
