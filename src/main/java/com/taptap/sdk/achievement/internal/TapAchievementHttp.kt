/*
 * Supplies the networking for achievement requests: a host chosen by region, a lazily built
 * authorized HTTP client and a generic JSON POST helper that decodes replies into the requested
 * type. post builds every call from netApi, whose domain comes from getHost on first access. The
 * region read at that moment therefore fixes the domain for the life of the process.
 * achievementScope provides a single-thread coroutine scope for achievement work.
 */
package com.taptap.sdk.achievement.internal

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.TapHttp
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory

private const val HOST_CN = "cn.api.example"

private const val HOST_IO = "global.api.example"

private const val HOST_RND_CN = "rnd-cn.api.example"

private const val HOST_RND_IO = "rnd-global.api.example"

/**
 * Built lazily on one thread named tap_achievement, so work launched here runs one task at a time.
 */
val achievementScope: CoroutineScope by lazy {
    CoroutineScope(
        Executors.newSingleThreadExecutor(
            ThreadFactory { Thread(it, "tap_achievement") }
        ).asCoroutineDispatcher()
    )
}

fun getHost(): String {
    // Any region other than GLOBAL uses the CN hosts. For example, GLOBAL with isRND() true gives
    // HOST_RND_IO, and a non-GLOBAL region with isRND() false gives HOST_CN.
    return when (TapAchievementInternal.regionType) {
        RegionType.GLOBAL -> {
            if (TapTapKit.isRND()) HOST_RND_IO else HOST_IO
        }
        else -> {
            if (TapTapKit.isRND()) HOST_RND_CN else HOST_CN
        }
    }
}

/**
 * Because this is lazy, getHost runs only once, and later region or RND changes do not move the
 * domain. Timeouts are in milliseconds: 10 s to connect, 5 s each to write and read.
 */
val netApi: TapHttp by lazy {
    TapHttp.newBuilder("TapAchievement", "4.10.7")
        .enableAuthorization()
        .connectTimeout(10 * 1000L)
        .writeTimeout(5000L)
        .readTimeout(5000L)
        .domain(getHost())
        .build()
}

/**
 * Sends a JSON POST request; [query] entries are added as query parameters and a non-empty [body] as the JSON body.
 */
suspend inline fun <reified T> post(
    path: String,
    query: Map<String, String> = mutableMapOf(),
    body: Map<String, Any?> = mutableMapOf()
): Result<T> {
    val call = netApi.postJson(path).apply {
        for (entry in query) {
            addQuery(entry.key, entry.value)
        }
        // An empty map adds no body at all, so requests with no body fields send no JSON.
        if (body.isNotEmpty()) {
            val jsonBody = JSONObject()
            for (item in body) {
                jsonBody.put(item.key, item.value)
            }
            addBody(jsonBody)
        }
    }
    // The call uses the SDK default retry policy driven by the call's own backoff handler.
    // enqueueResult then returns the outcome as a Result.
    return TapHttpCall(
        call,
        // A missing or undecodable response is parsed as null
        TapHttpParser.SdkDefaultParser { jsonObject: JsonObject? ->
            var result: T? = null
            if (jsonObject != null) {
                try {
                    // Decoding into T? needs T at runtime, which is why post is inline with a
                    // reified type parameter.
                    result = TapJson.json.decodeFromJsonElement<T?>(jsonObject)
                } catch (e: Exception) {
                    TapLogger.loge("TapJson", null, e)
                }
            }
            result
        },
        TapHttpRetry.SdkDefault(call.backoffHandler)
    ).enqueueResult()
}
