/*
 * Exercises the SDK's two HTTP paths against an in-process GameBackend: the TapHttp builder run
 * through TapHttpCall, and a Retrofit API built by provideRetrofit. setUp initializes TapTapKit,
 * starts the backend, stores a MAC key under "kid1" and points tapAccessToken at the same pair. It
 * then adds two routes that echo back the caller's kid, the module header and the client-id
 * header, or throw Fail on bad input. Each test checks that the echoed values match what the
 * client sent, and that a Fail arrives as the typed exception with its code.
 */
package com.taptap.sdk.kit.internal.http

import com.taptap.sdk.backend.Fail
import com.taptap.sdk.backend.GameBackend
import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import retrofit2.http.Query

@RunWith(RobolectricTestRunner::class)
class TapHttpTest {
    /**
     * Mirrors the map the routes echo; user, module and client are nullable because each route
     * copies them from the incoming call.
     */
    @Serializable
    data class Progress(val id: String, val steps: Int, val user: String?, val module: String?, val client: String?)

    /**
     * The Module name is what the Retrofit test expects echoed back as the module, "TapTest".
     */
    @Module(name = "TapTest", version = "1.0")
    interface TestApi {
        @GET("/test/v1/progress")
        suspend fun progress(@Query("id") id: String): Progress
    }

    @Before
    fun setUp() {
        TapTapKit.init(RuntimeEnvironment.getApplication(), TapTapSdkOptions(clientId = "cid"))
        GameBackend.start()
        // The backend's key and the pair tapAccessToken returns must agree, so a signed request is
        // recognized as kid1; the echoed user field shows that it was.
        GameBackend.tokens["kid1"] = "mac-key"
        tapAccessToken = { "kid1" to "mac-key" }
        GameBackend.route("POST", "/test/v1/increment") { call ->
            val steps = call.body!!["steps"]!!.jsonPrimitive.int
            // A negative step count makes the route fail with code 80020, which
            // serverErrorArrivesWithItsCode reads back.
            if (steps < 0) throw Fail(80020, "bad steps", "invalid_request")
            mapOf("id" to call.body!!["achievement_id"], "steps" to steps, "user" to call.user,
                "module" to call.headers["x-tap-sdk-module"], "client" to call.headers["x-tap-client-id"])
        }
        GameBackend.route("GET", "/test/v1/progress") { call ->
            if (call.query["id"] == "gone") throw Fail(500001, "no such board", "business_code_error", status = 404)
            mapOf("id" to call.query["id"], "steps" to 3, "user" to call.user,
                "module" to call.headers["x-tap-sdk-module"], "client" to call.headers["x-tap-client-id"])
        }
    }

    @After
    fun tearDown() {
        tapAccessToken = { null }
        GameBackend.stop()
    }

    /** Built the way the achievement and moment modules build their calls, to a placeholder host. */
    private fun increment(steps: Int): Result<Progress> = runBlocking {
        // enableAuthorization is what makes the backend see the caller as "kid1"; the module name
        // and version go out in the request headers.
        val http = TapHttp.newBuilder("TapAchievement", "4.10.7").enableAuthorization()
            .connectTimeout(10_000).writeTimeout(5_000).readTimeout(5_000).domain("tapsdk.api.example").build()
        val param = http.postJson("/test/v1/increment").apply {
            addBody(JSONObject().put("achievement_id", "a1").put("steps", steps))
        }
        // The parser turns the data element into Progress, or null when there is none;
        // enqueueResult wraps the outcome in a Result, so failures are read with exceptionOrNull
        // rather than caught.
        TapHttpCall(param, TapHttpParser.SdkDefaultParser { data ->
            data?.let { TapJson.json.decodeFromJsonElement<Progress>(it) }
        }, TapHttpRetry.SdkDefault(param.backoffHandler)).enqueueResult()
    }

    @Test
    fun signedRequestReachesTheStandInAndParses() {
        // Steps 4 goes out in the JSON body and returns unchanged; module comes from the builder's
        // name and client from clientId "cid".
        assertEquals(Progress("a1", 4, "kid1", "TapAchievement", "cid"), increment(4).getOrThrow())
    }

    @Test
    fun serverErrorArrivesWithItsCode() {
        val error = increment(-1).exceptionOrNull() as TapHttpException.ServerError
        assertEquals(80020, error.error.code)
        assertEquals("invalid_request", error.error.error)
    }

    @Test
    fun retrofitCallParsesAndServerErrorCarriesItsCode() = runBlocking {
        val api = provideRetrofit("https://service-cn.example").create(TestApi::class.java)
        assertEquals(Progress("b1", 3, "kid1", "TapTest", "cid"), api.progress("b1"))
        // runCatching keeps the suspend call's exception as a value so its type and fields can be
        // checked.
        val error = runCatching { api.progress("gone") }.exceptionOrNull()
        assertTrue(error is TapNetworkException)
        error as TapNetworkException
        assertEquals(500001, error.err.code)
        assertEquals("business_code_error", error.err.apiErr.err)
    }
}
