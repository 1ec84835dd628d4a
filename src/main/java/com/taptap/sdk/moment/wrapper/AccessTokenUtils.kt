/*
 * Exposes the login service's token state to JavaScript bridge callbacks, always as a JSON string:
 * either the serialized sdkToken or an object with an "err" key and sometimes "msg". All methods
 * share one lazily resolved LoginService and read its current account. loginByTap starts a scoped
 * login only when no token exists, and on success it also broadcasts the token locally. authDenied
 * reads a server response and logs out when its error code matches one of the given codes.
 */
package com.taptap.sdk.moment.wrapper

import android.app.Activity

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.moment.legacy.utils.SimpleLocalBroadcastManager
import com.taptap.sdk.moment.legacy.widget.JavaScriptBridgeWebView.WebViewJavascriptBridgeResponseCallback
import com.taptap.sdk.servicemanager.ServiceManager

import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

import org.json.JSONException
import org.json.JSONObject

class AccessTokenUtils private constructor() {
  companion object {
    /**
     * Returns {"err": err}, or "{}" if building the object throws, so callers always get a string.
     */
    internal fun errResponse2Json(err: String): String {
      return try {
        val response = JSONObject()
        response.put("err", err)
        response.toString()
      } catch (e: Exception) {
        e.printStackTrace()
        "{}"
      }
    }

    /**
     * Adds "msg" next to "err"; used here only for the missing-token reply.
     */
    private fun errResponse2Json(err: String, msg: String): String {
      return try {
        val response = JSONObject()
        response.put("err", err)
        response.put("msg", msg)
        response.toString()
      } catch (e: Exception) {
        e.printStackTrace()
        "{}"
      }
    }

    /**
     * Looked up on first access, then cached for every later call.
     */
    internal val tapLoginService: LoginService by lazy {
      ServiceManager.getService(LoginService::class.java) as LoginService
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun authDenied(data: String, vararg errors: String) {
      val tapTapAccount = tapLoginService.currentTapAccount
      if (tapTapAccount == null || tapTapAccount.sdkToken == null) {
        return
      }
      val jsonData = JSONObject(data)
      // A missing "success" key counts as false, so only an explicit true skips the check.
      if (jsonData.optBoolean("success", false)) {
        return
      }
      // A missing or non-object "data" ends the check without logging out.
      val authData = jsonData.optJSONObject("data") ?: return
      // With no codes given the loop never runs, so "error" is never read. Otherwise a missing
      // "error" key throws JSONException. Example: codes ("a", "b") and error "B" match
      // case-insensitively, which logs out.
      for (error in errors) {
        if (error.equals(authData.getString("error"), ignoreCase = true)) {
          tapLoginService.logout()
          return
        }
      }
    }

    @JvmStatic
    fun getAccessToken(callback: WebViewJavascriptBridgeResponseCallback) {
      try {
        val tapTapAccount = tapLoginService.currentTapAccount

        // A null account and a null token both produce the failure reply.
        val sdkToken = tapTapAccount?.sdkToken
        callback.onResult(
          if (sdkToken == null) errResponse2Json("failed", "empty access token") else Json.encodeToString(
            sdkToken
          )
        )
      } catch (e: Exception) {
        // If encoding throws, the callback never receives a result.
        e.printStackTrace()
      }
    }

    @JvmStatic
    fun loginByTap(activity: Activity, callback: WebViewJavascriptBridgeResponseCallback) {
      val tapTapAccount = tapLoginService.currentTapAccount
      // A second login is not started while a token exists.
      if (tapTapAccount?.sdkToken != null) {
        callback.onResult(errResponse2Json("accessToken not empty"))
        return
      }
      tapLoginService.loginWithScopes(
        activity,
        arrayOf("public_profile"),
        object : TapTapCallback<TapTapAccount> {
          override fun onSuccess(result: TapTapAccount) {
            // The token is read again from the service rather than from result; if it is absent,
            // the callback gets "null".
            val data = Json.encodeToString(tapLoginService.currentTapAccount?.sdkToken)
            callback.onResult(data)
            val map = mapOf("token" to data)
            // The broadcast carries the same encoded string under "token".
            SimpleLocalBroadcastManager.getInstance().sendBroadcast(
              "login_success.moment.taptap.action",
              map
            )
          }

          override fun onCancel() {
            super.onCancel()
            callback.onResult(errResponse2Json("login cancel"))
          }

          override fun onFail(exception: TapTapException) {
            // A null message becomes {"err": ""}.
            exception.message.let {
              callback.onResult(
                errResponse2Json(it.orEmpty())
              )
            }
          }
        },
          TapTapAccount::class.java
      )
    }

  }

}
