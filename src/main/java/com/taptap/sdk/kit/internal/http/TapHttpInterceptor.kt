package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The one setting that sends every request (TapHttp and Retrofit alike) to another server: a system
 * property holding a base URL such as "http://127.0.0.1:8080". Its scheme, host and port replace
 * those of each request; the path and query stay. Unset, requests go to the hosts in the code.
 */
const val TAP_HTTP_BASE_URL = "tapsdk.http.baseUrl"

/**
 * The signed-in user's access token as (kid, macKey), or null while nobody is signed in. The login
 * module sets it; signed requests read it on every call.
 */
@Volatile
var tapAccessToken: () -> Pair<String, String>? = { null }

/**
 * Adds what every request carries: the module's name and version (when given), the platform, the
 * client id and, when [authorization] is on and a user is signed in, a MAC Authorization header.
 * Also applies [TAP_HTTP_BASE_URL].
 */
class TapHttpInterceptor(
    private val module: String?,
    private val version: String?,
    private val authorization: Boolean,
    private val options: TapTapSdkOptions? = null,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = System.getProperty(TAP_HTTP_BASE_URL)?.toHttpUrlOrNull()
        val url = base?.let {
            request.url.newBuilder().scheme(it.scheme).host(it.host).port(it.port).build()
        } ?: request.url
        val builder = request.newBuilder().url(url)
            .header("X-Tap-Platform", "Android")
            .header("X-Tap-SDK-Artifact", "Android")
            .header("X-Tap-Client-Id", (options ?: TapTapKit.sdkOptions).clientId)
        if (module != null && version != null) {
            builder.header("X-Tap-SDK-Module", module).header("X-Tap-SDK-Module-Version", version)
        }
        if (authorization) {
            tapAccessToken()?.let { (kid, macKey) ->
                builder.header("Authorization", macAuthorization(builder.build(), kid, macKey))
            }
        }
        return chain.proceed(builder.build())
    }

    /**
     * MAC id="<kid>",ts="<seconds>",nonce="<random>",mac="<base64 HmacSHA1 over
     * ts\nnonce\nMETHOD\n<path?query>\nhost\nport\n\n with the mac key>".
     */
    private fun macAuthorization(request: Request, kid: String, macKey: String): String {
        val ts = System.currentTimeMillis() / 1000
        val nonce = UUID.randomUUID().toString().substring(0, 8)
        val url = request.url
        val uri = url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
        val text = "$ts\n$nonce\n${request.method}\n$uri\n${url.host}\n${url.port}\n\n"
        val mac = Mac.getInstance("HmacSHA1").run {
            init(SecretKeySpec(macKey.toByteArray(), "HmacSHA1"))
            doFinal(text.toByteArray())
        }
        return "MAC id=\"$kid\",ts=\"$ts\",nonce=\"$nonce\",mac=\"${Base64.getEncoder().encodeToString(mac)}\""
    }
}
