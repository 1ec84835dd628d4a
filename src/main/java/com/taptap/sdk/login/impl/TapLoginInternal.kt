package com.taptap.sdk.login.impl

import android.content.Context
import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.http.tapAccessToken
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The current account (kept in SharedPreferences so it outlives the process), sign-in against the
 * sign-in service, sign-out, and the status notices to [loginCallbacks].
 */
internal object TapLoginInternal {
    private const val SP_NAME = "tap_login"
    private const val KEY_ACCOUNT = "current_account"

    /** The sign-in service answers a sign-in the user backed out of with this error. */
    private const val ERROR_CANCEL = "cancel"

    @Volatile
    var currentAccount: TapTapAccount? = null
        private set

    val loginCallbacks = CopyOnWriteArrayList<TapTapLoginCallback>()

    private val api: TapHttp by lazy {
        TapHttp.newBuilder("TapLogin", "4.10.7")
            .domain(if (TapTapKit.sdkOptions.region == RegionType.GLOBAL) "accounts.global.example" else "accounts.cn.example")
            .connectTimeout(10_000)
            .writeTimeout(5_000)
            .readTimeout(5_000)
            .build()
    }

    private fun sp() = TapTapKit.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** Restores the account of the last run and signs every later request with its token. */
    fun init() {
        currentAccount = sp().getString(KEY_ACCOUNT, null)?.let {
            runCatching { TapJson.json.decodeFromString(TapTapAccount.serializer(), it) }.getOrNull()
        }
        tapAccessToken = { currentAccount?.sdkToken?.let { it.kid to it.macKey } }
    }

    /**
     * The user approves (the account reaches [callback] as [convert] makes it), backs out
     * (onCancel) or is refused / unreachable (onFail). Callbacks come on the main thread.
     */
    fun <T> loginWithScopes(scopes: Array<String>, callback: TapTapCallback<T>, convert: (TapTapAccount) -> T) {
        val param = api.postJson("/oauth2/v1/authorize")
        param.addBody(JSONObject().put("client_id", TapTapKit.sdkOptions.clientId).put("scope", scopes.joinToString(",")))
        MainScope().launch {
            TapHttpCall(param, TapHttpParser.SdkDefaultParser { data ->
                data?.let { runCatching { TapJson.json.decodeFromJsonElement<TapTapAccount>(it) }.getOrNull() }
            }, TapHttpRetry.SdkDefault(param.backoffHandler)).enqueueResult()
                .onSuccess { account ->
                    currentAccount = account
                    sp().edit().putString(KEY_ACCOUNT, TapJson.json.encodeToString(TapTapAccount.serializer(), account)).apply()
                    notifyStatus(200001) // logged in
                    callback.onSuccess(convert(account))
                }
                .onFailure { e ->
                    TapLogger.loge("TapLogin", "login failed", e)
                    if ((e as? TapHttpException.ServerError)?.error?.error == ERROR_CANCEL) {
                        callback.onCancel()
                    } else {
                        callback.onFail(e as? TapTapException ?: TapTapException(e.message))
                    }
                }
        }
    }

    fun logout() {
        currentAccount = null
        sp().edit().remove(KEY_ACCOUNT).apply()
        notifyStatus(200004) // logged out
    }

    private fun notifyStatus(status: Int) = loginCallbacks.forEach { it.onLoginStatusChange(status) }
}
