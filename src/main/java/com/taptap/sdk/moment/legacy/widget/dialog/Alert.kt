package com.taptap.sdk.moment.legacy.widget.dialog

import android.app.DialogFragment

/** A dialog shown over the moment page (e.g. to confirm closing it). */
@Suppress("DEPRECATION")
open class Alert : DialogFragment() {
    companion object {
        const val TAG = "TapMomentAlert"
    }
}
