/*
 * Tests CommonDialogFragment built through its Builder with an AbstractDelegate. The delegate
 * inflates the unfollow layout, wires confirm and cancel to record an event and dismiss, and
 * records when its view is destroyed. One test shows the dialog twice, clicking each button once.
 * The other recreates the activity and expects no fragment to remain.
 */
package com.taptap.sdk.components.androidx.dialog

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.taptap.sdk.components.androidx.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CommonDialogFragmentTest {
    /**
     * Shared by every dialog shown within one test. It is cleared between the two shows in the
     * first test.
     */
    private val events = mutableListOf<String>()

    // Wired like the profile card's unfollow delegate.
    private val delegate = object : AbstractDelegate() {
        override fun onCreateView(inflater: LayoutInflater): View =
            inflater.inflate(R.layout.user_profile_unfollow_dialog, null)

        // args carries the extras given to the Builder, so confirm records "confirm u1".
        override fun onBindHolder(dialog: CommonDialog, holder: CommonDialog.ViewHolder, args: Bundle) {
            holder.getView<View>(R.id.btn_confirm).setOnClickListener {
                events += "confirm " + args.getString("user")
                dialog.dismiss()
            }
            holder.getView<View>(R.id.btn_cancel).setOnClickListener {
                events += "cancel"
                dialog.dismiss()
            }
        }

        override fun onViewDestroyed() {
            events += "destroyed"
        }
    }

    /**
     * Idling runs the pending fragment transaction, so the dialog exists. It is then taken as the
     * latest dialog. The second idle lets the dismissal finish.
     */
    private fun showAndClick(activity: FragmentActivity, button: Int): CommonDialog {
        CommonDialogFragment.Builder(activity.supportFragmentManager)
            .setDelegate(delegate)
            .putExtras("user", "u1")
            .build()
            .show()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        dialog.findViewById<View>(button)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun confirmAndCancelReachTheDelegate() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        assertFalse(showAndClick(activity, R.id.btn_confirm).isShowing)
        // distinct() drops repeated entries, so only the order of first occurrences is checked.
        assertEquals(listOf("confirm u1", "destroyed"), events.distinct())
        events.clear()
        assertFalse(showAndClick(activity, R.id.btn_cancel).isShowing)
        assertEquals(listOf("cancel", "destroyed"), events.distinct())
    }

    @Test
    fun recreatedActivityClosesTheShownDialog() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // No extras are given here. Only the delegate is set before the first show.
        CommonDialogFragment.Builder(controller.get().supportFragmentManager).setDelegate(delegate).build().show()
        shadowOf(Looper.getMainLooper()).idle()
        // Rotation: the FragmentManager re-creates the fragment, which has no delegate and closes.
        controller.recreate()
        // After recreate, idling lets the re-created fragment run and close itself.
        shadowOf(Looper.getMainLooper()).idle()
        // No fragment survives in the new activity's manager.
        assertEquals(emptyList<Any>(), controller.get().supportFragmentManager.fragments)
    }
}
