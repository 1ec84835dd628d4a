package com.taptap.sdk.login

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.impl.TapLoginInternal

object TapTapLogin {

    /** Signs the user in with [scopes]; the account reaches [callback] on the main thread. */
    @JvmStatic
    fun loginWithScopes(activity: Activity, scopes: Array<String>, callback: TapTapCallback<TapTapAccount>) {
        TapLoginInternal.loginWithScopes(scopes, callback) { it }
    }

    /** The signed-in account (kept from the last run), or null. */
    @JvmStatic
    fun getCurrentTapAccount(): TapTapAccount? = TapLoginInternal.currentAccount
}
