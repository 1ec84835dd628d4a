/*
 * Builds a Retrofit whose OkHttp client runs three interceptors in order. The first adds module
 * headers read from the API interface's annotation, and the kit's interceptor adds identity and
 * authorization. The last one peeks at the answer and throws on a failed envelope. The converter
 * factory then decodes only the envelope's data field, so a successful call returns the data
 * alone.
 */
package com.taptap.sdk.common.network

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.common.network.data.response.BaseResponse
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.common.network.throwable.NetworkErr
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.http.TapHttpInterceptor
import com.taptap.sdk.kit.internal.json.TapJson
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.lang.reflect.Type

/**
 * Retrofit for an API interface annotated with [Module]: each request carries the module headers,
 * the client id (of [options], else the kit's) and, when a user is signed in, the MAC
 * Authorization. Answers are the envelope {"success", "data"}: success decodes data into the
 * method's type; failure throws [TapNetworkException] with the data's code, msg and error.
 */
fun provideRetrofit(baseUrl: String, options: TapTapSdkOptions? = null): Retrofit {
    val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request()
            // Retrofit tags each request with its Invocation, which gives the called method and
            // its interface. A request without that tag, or without the annotation, passes through
            // unchanged.
            val module = request.tag(Invocation::class.java)?.method()?.declaringClass
                ?.getAnnotation(Module::class.java)
                ?: return@addInterceptor chain.proceed(request)
            chain.proceed(
                request.newBuilder()
                    .header("X-Tap-SDK-Module", module.name)
                    .header("X-Tap-SDK-Module-Version", module.version)
                    .build()
            )
        }
        .addInterceptor(TapHttpInterceptor(null, null, true, options))
        .addInterceptor { chain ->
            val response = chain.proceed(chain.request())
            val envelope = try {
                // peekBody reads a copy of the whole body, so the converter can still read the
                // original. An answer that doesn't decode as an envelope becomes null and passes
                // through untouched.
                TapJson.json.decodeFromString<BaseResponse>(response.peekBody(Long.MAX_VALUE).string())
            } catch (e: Exception) {
                null
            }
            // Only an explicit success=false throws. The response is closed first, since nothing
            // will read it after the exception.
            if (envelope != null && !envelope.success) {
                response.close()
                // When data is missing or not an object, each field falls back. The code becomes
                // the HTTP status (for example 400), msg becomes an empty string and the error
                // becomes null.
                val data = (envelope.data as? JsonObject) ?: emptyMap()
                throw TapNetworkException(
                    NetworkErr(
                        code = data["code"]?.jsonPrimitive?.intOrNull ?: response.code,
                        msg = data["msg"]?.jsonPrimitive?.content ?: "",
                        apiErr = ApiErr(data["error"]?.jsonPrimitive?.content),
                    )
                )
            }
            response
        }
        .build()
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(EnvelopeConverterFactory)
        .build()
}

/** Request bodies as JSON; answers unwrapped from the envelope's data. */
private object EnvelopeConverterFactory : Converter.Factory() {
    private val json = TapJson.json
    /**
     * The plain kotlinx converter with the JSON media type; used here for request bodies only.
     */
    private val plain = json.asConverterFactory("application/json; charset=utf-8".toMediaType())

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit,
    ) = plain.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): Converter<ResponseBody, *> {
        // Looked up when Retrofit builds the converter for a method, so a return type without a
        // serializer fails at that point rather than per call.
        val serializer = json.serializersModule.serializer(type)
        return Converter<ResponseBody, Any?> { body ->
            val data = json.parseToJsonElement(body.string()).jsonObject["data"] ?: JsonNull
            json.decodeFromJsonElement(serializer, data)
        }
    }
}
