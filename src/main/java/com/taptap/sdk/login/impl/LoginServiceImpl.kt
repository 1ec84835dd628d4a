/*
 * Serves the login module to other modules by forwarding each call to TapLoginInternal, which
 * holds the account and status callbacks.
 */
package com.taptap.sdk.login.impl

import android.app.Activity
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.annotation.Service

@Service
class LoginServiceImpl : LoginService {

    override fun getCurrentTapAccount(): TapTapAccount? = TapLoginInternal.currentAccount

    override fun logout() = TapLoginInternal.logout()

    /**
     * clazz must be TapTapAccount or a supertype of it, or clazz.cast throws when the account
     * arrives.
     */
    override fun <T> loginWithScopes(
        activity: Activity,
        scopes: Array<String>,
        callback: TapTapCallback<T>,
        clazz: Class<T>,
    ) = TapLoginInternal.loginWithScopes(scopes, callback) { clazz.cast(it) }

    override fun registerTapLoginCallback(callback: TapTapLoginCallback) {
        // addIfAbsent keeps one entry per callback, so registering twice does not notify twice.
        TapLoginInternal.loginCallbacks.addIfAbsent(callback)
    }
}
