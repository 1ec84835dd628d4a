/*
 * Maps each compliance endpoint to a GET (config) or to a POST with a flat JSON body, sent through
 * one of two lazily built clients for the same domain that differ only in signing. send decodes
 * the envelope's data into the callback's type, runs the call in a main-thread coroutine scope and
 * hands the callback either the decoded value or a TapTapException.
 */
package com.taptap.sdk.compliance.internal

import com.taptap.sdk.compliance.bean.CheckPlayResult
import com.taptap.sdk.compliance.bean.IdentityVerifyState
import com.taptap.sdk.compliance.bean.RealNameConfig
import com.taptap.sdk.compliance.bean.UserAntiConfig
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.TapHttpParam
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject

/**
 * The compliance service's requests. Each answer goes to its callback on the main thread. The
 * user's compliance token travels in the body; [tap] requests are also signed with the TapTap
 * account's token.
 */
internal object ComplianceApi {
    private const val DOMAIN = "compliance.api.example"
    /**
     * SupervisorJob: a failing call does not cancel the other calls running in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Created on first use; config, manual identification, user config and every play request use
     * this unsigned client.
     */
    private val http by lazy { build(false) }
    /**
     * Used only by identification with tap = true and by tapIdentification.
     */
    private val tapHttp by lazy { build(true) }

    /**
     * The two clients share timeouts and domain; build(true) only adds enableAuthorization before
     * them.
     */
    private fun build(signed: Boolean) = TapHttp.newBuilder("TapCompliance", TapComplianceInternal.VERSION)
        .apply { if (signed) enableAuthorization() }
        .connectTimeout(10_000).writeTimeout(5_000).readTimeout(5_000).domain(DOMAIN).build()

    fun config(callback: TapTapCallback<RealNameConfig>) =
        send(http.get("/anti-addiction/v1/config"), callback)

    /** The real-name state the server holds for [userId]. */
    fun identification(userId: String, tap: Boolean, callback: TapTapCallback<IdentityVerifyState>) =
        send(post(if (tap) tapHttp else http, "/anti-addiction/v1/identification", "user_id" to userId), callback)

    /** Real name through the signed-in TapTap account's identity. */
    fun tapIdentification(userId: String, callback: TapTapCallback<IdentityVerifyState>) =
        send(post(tapHttp, "/anti-addiction/v1/identification/tap", "user_id" to userId), callback)

    fun manualIdentification(userId: String, name: String, idCard: String, callback: TapTapCallback<IdentityVerifyState>) =
        send(post(http, "/anti-addiction/v1/identification/manual", "user_id" to userId, "name" to name, "id_card" to idCard), callback)

    fun userConfig(token: String, callback: TapTapCallback<UserAntiConfig>) =
        send(post(http, "/anti-addiction/v1/user/config", "access_token" to token), callback)

    fun playable(token: String, callback: TapTapCallback<CheckPlayResult>) =
        send(post(http, "/anti-addiction/v1/play/check", "access_token" to token), callback)

    /** [action]: "enter", "heartbeat" or "leave" of the play session. */
    fun play(action: String, token: String, sessionId: String, callback: TapTapCallback<CheckPlayResult>) =
        send(post(http, "/anti-addiction/v1/play/$action", "access_token" to token, "session_id" to sessionId), callback)

    /**
     * The pairs become one JSON object: post(http, p, "user_id" to "u1") sends {"user_id":"u1"},
     * and a repeated key keeps its last value because of toMap.
     */
    private fun post(client: TapHttp, path: String, vararg fields: Pair<String, String>): TapHttpParam =
        client.postJson(path).apply { addBody(JSONObject(fields.toMap())) }

    /**
     * Inline and reified so the parser can decode into the callback's own type T.
     */
    private inline fun <reified T> send(param: TapHttpParam, callback: TapTapCallback<T>) {
        // A missing data object or a decode error gives null instead of throwing.
        val parser = TapHttpParser.SdkDefaultParser { data: JsonObject? ->
            data?.let { runCatching { TapJson.json.decodeFromJsonElement<T>(it) }.getOrNull() }
        }
        scope.launch {
            // A failure that is already a TapTapException passes through unchanged; any other
            // throwable is wrapped with its message.
            TapHttpCall(param, parser, TapHttpRetry.SdkDefault(param.backoffHandler)).enqueueResult().fold(
                { callback.onSuccess(it) },
                { callback.onFail(it as? TapTapException ?: TapTapException(it.message)) },
            )
        }
    }
}
