package com.taptap.sdk.update

import com.taptap.sdk.update.internal.TapUpdateInternal

object TapTapUpdate {

    /**
     * Asks the server for the game's latest version; when the update is forced, the foreground
     * activity shows the update dialog (a retry dialog when the server can't be asked).
     */
    @JvmStatic
    fun checkForceUpdate() {
        TapUpdateInternal.checkForceUpdate()
    }
}
