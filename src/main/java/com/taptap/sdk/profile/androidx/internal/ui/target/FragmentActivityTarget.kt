/*
 * Adapts a FragmentActivity to ActivityTarget by handing out the activity's support
 * FragmentManager whenever one is requested.
 */
package com.taptap.sdk.profile.androidx.internal.ui.target

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.taptap.sdk.profile.internal.ui.ActivityTarget

internal class FragmentActivityTarget(private val activity: FragmentActivity) : ActivityTarget {
    override fun getManager(): FragmentManager {
        return activity.supportFragmentManager
    }
}
