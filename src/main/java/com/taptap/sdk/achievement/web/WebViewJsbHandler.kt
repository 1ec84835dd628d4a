package com.taptap.sdk.achievement.web

/** Answers one named call of the page; the answer goes back through [callback]. */
interface WebViewJsbHandler {
    fun handleData(data: Any?, callback: WebViewJsbResultCallback?)
}
