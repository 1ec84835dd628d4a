/*
 * Passes an engine-side open request to TapTapRep and turns its success or failure callback into a
 * JSON string for the engine. Each outcome builds an EngineBridgeResult with a code and message,
 * serializes it with TapJson, and falls back to a fixed error text when encoding throws.
 */
package com.taptap.sdk.rep.enginebridge

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeCallback
import com.taptap.sdk.kit.internal.enginebridge.EngineBridgeResult
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.rep.TapTapRep
import com.taptap.sdk.rep.internal.TapRepResultCallback
import kotlinx.serialization.encodeToString

internal class BridgeRepServiceImpl : BridgeRepService {

  companion object {
    private const val TAG = "BridgeRepService"
  }

  override fun open(openUrl: String, callback: EngineBridgeCallback) {
    TapLogger.logi(TAG, "call open from bridge, openUrl=$openUrl")
    // If the SDK is not initialized, TapTapRep returns early and the engine callback receives
    // nothing.
    TapTapRep.open(openUrl, object : TapRepResultCallback {
      override fun onRepSuccess() {
        TapLogger.logi(TAG, "open success")
        // Success is reported as code 0 with a null message.
        val result = EngineBridgeResult<String>(0, null)
        // Serialize the result to JSON; fall back to an error text when encoding fails
        val encoded = try {
          TapJson.json.encodeToString(result)
        } catch (e: Exception) {
          TapLogger.loge("TapJson", throwable = e)
          null
        }
        // The engine always receives a string: the JSON, or the fallback text.
        callback.onResult(encoded ?: "json convert error")
      }

      override fun onRepFail(errorCode: Int, errorMessage: String) {
        TapLogger.logi(TAG, "open fail, errorCode=$errorCode, errorMessage=$errorMessage")
        // The SDK error code and message pass through unchanged, matching the values logged above.
        val result = EngineBridgeResult<String>(errorCode, errorMessage)
        // Serialize the result to JSON; fall back to an error text when encoding fails
        val encoded = try {
          TapJson.json.encodeToString(result)
        } catch (e: Exception) {
          TapLogger.loge("TapJson", throwable = e)
          null
        }
        callback.onResult(encoded ?: "json convert error")
      }

    })
  }
}
