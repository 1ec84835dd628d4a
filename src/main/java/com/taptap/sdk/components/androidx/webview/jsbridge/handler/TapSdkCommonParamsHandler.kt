/*
 * Answers the page's request for shared call parameters. It builds a `CommonResponse` from the
 * tracking user agent, fixed platform and SDK strings, the client id and token from the SDK
 * options, the access token given at construction, and the device id. It serializes this to JSON
 * and returns it as a successful response.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.CommonResponse
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class TapSdkCommonParamsHandler(
  override val action: String,
  override val context: Context,
  private val sdkOptions: TapTapSdkOptions,
  private val accessToken: String?
) : JSHandler {
  /**
   * The request content is never read, so every call yields the same values except the device id,
   * which is fetched anew. A null device id becomes an empty string, while a null access token is
   * passed into the response as null.
   */
  override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
    val json = Json.encodeToString(
        CommonResponse(
          PlatformXUA.getTrackUA(),
          "Android",
          "TapLeaderboard",
          "4.10.7",
            "Android",
          sdkOptions.clientId,
          sdkOptions.clientToken,
          accessToken,
            TapIdentifierUtil.getDeviceId(TapTapKit.context)?: ""
        )
    )
    // The params carry the client and access tokens, so only the client id is logged.
    Log.i("TapSDKJSBBridge", "common: clientId=${sdkOptions.clientId}")
    return JS2NativeResponse(
        true,
        json
    )
  }
}
