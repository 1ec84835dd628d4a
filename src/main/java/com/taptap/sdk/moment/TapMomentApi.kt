/*
 * Provides a shared authorized HTTP client for the moment API and a generic GET helper. The
 * client's domain comes from host, which is evaluated once when netApi is first used, so later
 * regionType changes do not move it. get adds query and header pairs, decodes the response data
 * into T with the default parser and applies the default retry decision.
 */
package com.taptap.sdk.moment

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

internal object TapMomentApi {
    val netApi: TapHttp by lazy {
        TapHttp.newBuilder("TapMoment", "4.10.7")
            .enableAuthorization()
            .domain(host)
            .connectTimeout(10_000)
            .writeTimeout(5_000)
            .readTimeout(5_000)
            .build()
    }

    /**
     * Inline and reified so the serializer for T can be resolved at each call site.
     */
    suspend inline fun <reified T> get(
        url: String,
        query: Map<String, String>,
        headers: Map<String, String> = emptyMap()
    ): Result<T?> {
        val param = netApi.get(url)
        query.forEach { (name, value) ->
            param.addQuery(name, value)
        }
        headers.forEach { (name, value) ->
            param.addHeader(name, value)
        }
        return TapHttpCall<T?>(
            parameter = param,
            parser = TapHttpParser.SdkDefaultParser { data: JsonObject? ->
                return@SdkDefaultParser data?.let {
                    // Missing data and decode errors both make the parser return null; decode
                    // errors are logged.
                    try {
                        val json = TapJson.json
                        json.decodeFromJsonElement(json.serializersModule.serializer<T?>(), it)
                    } catch (e: Exception) {
                        TapLogger.loge("TapJson", throwable = e)
                        null
                    }
                }
            },
            handleDecision = TapHttpRetry.SdkDefault(param.backoffHandler),
        ).enqueueResult()
    }

    internal val host: String
        get() {
            // Only GLOBAL picks the global hosts; every other region falls to the CN ones.
            return when (TapMomentInternal.regionType) {
                RegionType.GLOBAL -> if (TapTapKit.isRND()) "rnd-global.api.example" else "global.api.example"
                else -> if (TapTapKit.isRND()) "rnd-cn.api.example" else "cn.api.example"
            }
        }
}
