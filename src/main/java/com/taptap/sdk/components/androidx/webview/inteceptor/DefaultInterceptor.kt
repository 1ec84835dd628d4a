/*
 * Logs each URL under the TapSDKWebView tag and returns false. It does not call further down the
 * chain.
 */
package com.taptap.sdk.components.androidx.webview.inteceptor

import android.util.Log

class DefaultInterceptor : Interceptor<String, Boolean> {
    override fun intercept(chain: Interceptor.Chain<String, Boolean>): Boolean {
        val request = chain.request
        Log.i("TapSDKWebView", "intercept url: $request")
        return false
    }

}
