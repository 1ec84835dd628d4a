/*
 * Gets a handler's answer, which goes back to the page as responseData.
 */
package com.taptap.sdk.achievement.web

interface WebViewJsbResultCallback {
    fun onResult(result: String)
}
