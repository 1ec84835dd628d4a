package com.taptap.sdk.moment.legacy.widget.dialog

/** The sheet over the bottom of the moment page; the page draws it, so no native one is open. */
object BottomSheet {
    /** Closes the sheet if one is showing. */
    @JvmStatic
    fun dismissWhenShow() {
    }
}
