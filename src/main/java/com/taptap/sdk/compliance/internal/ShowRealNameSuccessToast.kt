/*
 * Shows the localized real-name success message as a bottom toast, offset by 20 converted to
 * pixels.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.R
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.extensions.toPx
import com.taptap.sdk.kit.internal.utils.TapToast

internal fun showRealNameSuccessToast() {
    val toastMsg = TapTapKit.context.getString(R.string.compliance_realname_success)
    TapToast.showBottomToast(toastMsg, 20f.toPx())
}
