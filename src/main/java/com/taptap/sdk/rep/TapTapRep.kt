/*
 * Public entry that forwards an open request to the internal handler only after the SDK
 * initialization check passes.
 */
package com.taptap.sdk.rep

import com.taptap.sdk.initializer.api.check.TapSdkChecker
import com.taptap.sdk.rep.internal.TapRepInternal
import com.taptap.sdk.rep.internal.TapRepResultCallback

object TapTapRep {

  @JvmStatic
  fun open(openUrl: String, callback: TapRepResultCallback) {
    if (!TapSdkChecker.checkInitialize()) {
      // On this path the callback is never invoked.
      return
    }
    TapRepInternal.open(openUrl, callback)
  }
}
