/*
 * Answers the page's environment query. It serializes a `TapSDKEnvResponse` with device maker,
 * model, OS release and API level, a fixed SDK version string, the current locale's display name,
 * the preferred language code, the theme text, the configured screen orientation and the sharing
 * flag. The JSON is returned as a successful response.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.Context
import android.os.Build
import android.util.Log
import com.taptap.sdk.components.androidx.webview.jsbridge.JSHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.TapSDKEnvResponse
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.extensions.getThemeText
import com.taptap.sdk.kit.internal.utils.CommonUtils
import com.taptap.sdk.kit.internal.utils.localize.TapLocalizeUtil
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class TapSdkEnvHandler(
  override val action: String,
  override val context: Context,
  private val sdkOptions: TapTapSdkOptions,
  private val isSharingEnabled: Boolean
) : JSHandler {
  /**
   * The request is ignored. Locale, language and theme are read on every call, so a change made
   * while the page is open shows up in the next query, whereas orientation and the sharing flag
   * are fixed at construction.
   */
  override suspend fun handle(request: JS2NativeRequest): JS2NativeResponse {
    val json = Json.encodeToString(
        TapSDKEnvResponse(
          Build.MANUFACTURER,
          Build.MODEL,
          Build.VERSION.RELEASE,
          Build.VERSION.SDK_INT,
          "4.10.7",
            CommonUtils.getCurrentLocale().displayName,
          TapLocalizeUtil.getPreferredLanguage().language,
            getThemeText(),
          sdkOptions.screenOrientation,
            isSharingEnabled
        )
    )
    Log.i("TapSdkEnvHandler", "env: $json")
    return JS2NativeResponse(
        true,
        json
    )
  }
}
