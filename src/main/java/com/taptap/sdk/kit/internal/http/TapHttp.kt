/*
 * Builds one OkHttp client per module and the requests sent with it. The Builder gathers timeouts,
 * the host and the authorization flag, and build attaches a TapHttpInterceptor carrying the
 * module, version and that flag. postJson and get return a TapHttpParam tied to the client; it
 * collects queries, headers and a JSON body, and newRequest turns them into an https Request
 * without sending it.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.kit.internal.http.hanlder.TapHttpBackoffHandler
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * One client per module: requests go to https://<domain><path>, carry the module's name and
 * version, and (with [Builder.enableAuthorization]) are signed with the signed-in user's token.
 */
class TapHttp private constructor(
    internal val module: String,
    internal val version: String,
    internal val domain: String,
    internal val client: OkHttpClient,
) {
    companion object {
        fun newBuilder(module: String, version: String): Builder = Builder(module, version)
    }

    class Builder internal constructor(private val module: String, private val version: String) {
        private var authorization = false
        /**
         * Becomes the host of every URL newRequest builds; give a bare host, since the scheme is
         * fixed to https.
         */
        private var domain = ""
        private val clientBuilder = OkHttpClient.Builder()

        fun enableAuthorization() = apply { authorization = true }

        /** Timeouts are in milliseconds. */
        fun connectTimeout(millis: Long) = apply { clientBuilder.connectTimeout(millis, TimeUnit.MILLISECONDS) }

        fun writeTimeout(millis: Long) = apply { clientBuilder.writeTimeout(millis, TimeUnit.MILLISECONDS) }

        fun readTimeout(millis: Long) = apply { clientBuilder.readTimeout(millis, TimeUnit.MILLISECONDS) }

        fun domain(host: String) = apply { domain = host }

        /**
         * The flag is read here, so enableAuthorization must be called before build.
         */
        fun build(): TapHttp = TapHttp(
            module, version, domain,
            clientBuilder.addInterceptor(TapHttpInterceptor(module, version, authorization)).build()
        )
    }

    fun postJson(path: String): TapHttpParam = TapHttpParam(this, "POST", path)

    fun get(path: String): TapHttpParam = TapHttpParam(this, "GET", path)
}

/**
 * One request being put together; its [backoffHandler] keeps the retry state of this request.
 */
class TapHttpParam internal constructor(
    internal val http: TapHttp,
    private val method: String,
    private val path: String,
) {
    /**
     * Made per TapHttpParam, so retry counts never carry over between requests.
     */
    val backoffHandler = TapHttpBackoffHandler()
    /**
     * Insertion order is kept; adding a key again replaces its value in place.
     */
    private val queries = LinkedHashMap<String, String>()
    private val headers = LinkedHashMap<String, String>()
    private var body: JSONObject? = null

    fun addQuery(key: String, value: String) {
        queries[key] = value
    }

    fun addHeader(key: String, value: String) {
        headers[key] = value
    }

    fun addBody(body: JSONObject) {
        this.body = body
    }

    internal fun newRequest(): Request {
        val url = HttpUrl.Builder().scheme("https").host(http.domain).encodedPath(path).apply {
            queries.forEach { (key, value) -> addQueryParameter(key, value) }
        }.build()
        val builder = Request.Builder().url(url)
        headers.forEach { (key, value) -> builder.header(key, value) }
        // Any method but "POST" is sent as GET, and a body set for it is dropped.
        return if (method == "POST") {
            // A POST without a body still sends an empty JSON object.
            builder.post((body ?: JSONObject()).toString().toRequestBody(JSON_TYPE)).build()
        } else {
            builder.get().build()
        }
    }

    private companion object {
        val JSON_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
