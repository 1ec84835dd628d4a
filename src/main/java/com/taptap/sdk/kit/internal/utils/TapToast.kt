package com.taptap.sdk.kit.internal.utils

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.taptap.sdk.kit.internal.TapTapKit

object TapToast {
    /** A short toast at the bottom, [yOffset] px above the edge; may be called from any thread. */
    @JvmStatic
    fun showBottomToast(message: String, yOffset: Int) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(TapTapKit.context, message, Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOffset)
            }.show()
        }
    }
}
