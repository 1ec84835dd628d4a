/*
 * Resolves a given URL into a link through RepRepository, opens it with a view intent, and reports
 * the outcome to the caller. Each call creates one session id that tags its start event and its
 * later success or fail events in RepTracker. Failures map to codes 100002, 100003 or 100004.
 */
package com.taptap.sdk.rep.internal

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.common.network.throwable.ApiErr
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.generateSessionId
import com.taptap.sdk.kit.internal.extensions.isTapInstalled
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.rep.internal.api.RepRepository
import com.taptap.sdk.rep.internal.extensions.getErrorMessage
import com.taptap.sdk.rep.internal.model.RepResponse

internal object TapRepInternal {

    fun open(openUrl: String, callback: TapRepResultCallback) {
        // The same id is also appended to the ch_src parameter when the app uri is opened.
        val sessionId = generateSessionId()
        RepTracker.trackStart("open", sessionId, mapOf(
            "open_url" to openUrl,
        ))
        val cb = object : TapTapCallback<RepResponse> {
            override fun onSuccess(result: RepResponse) {
                try {
                    // The app uri is used only when isTapInstalled() is true and the uri is
                    // non-empty; otherwise the web url is opened. For example, prefix "abc" and
                    // session "s1" give ch_src=abc-s1.
                    val uri = if (isTapInstalled() && result.uri.isNotEmpty()) {
                        // 注入渠道号进参
                        val src = "${result.chSrcPrefix}-$sessionId"
                        Uri.parse(result.uri).buildUpon()
                            .appendQueryParameter("ch_src", src)
                            .build()
                    } else{
                        Uri.parse(result.url)
                    }

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when TapTapKit.context is not
                    // an Activity.
                    val intent = Intent()
                            .setAction(Intent.ACTION_VIEW)
                            .setData(uri)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    TapTapKit.context.startActivity(intent)
                    RepTracker.trackSuccess("open", sessionId, mapOf(
                        "open_url" to openUrl,
                    ))
                    callback.onRepSuccess()
                } catch (e: Throwable) {
                    RepTracker.trackFail("open", sessionId, mapOf(
                        "open_url" to openUrl,
                    ), 100004, "请求rep链接错误")
                    callback.onRepFail(100004, e.message ?: "请求rep链接错误")
                }
            }

            override fun onFail(exception: TapTapException) {
                // Only a ServerError with INVALID_CLIENT gives 100003, and one with
                // INVALID_REQUEST gives 100002; every other exception gives 100004.
                if (exception is TapHttpException.ServerError && exception.error.error == ApiErr.INVALID_CLIENT.err) {
                        RepTracker.trackFail("open", sessionId, mapOf(
                            "open_url" to openUrl,
                        ), 100003, exception.getErrorMessage("请求rep链接错误，请检查clientId"))
                        callback.onRepFail(100003, exception.getErrorMessage("请求rep链接错误，请检查clientId"))
                } else if (exception is TapHttpException.ServerError && exception.error.error == ApiErr.INVALID_REQUEST.err) {
                        RepTracker.trackFail("open", sessionId, mapOf(
                            "open_url" to openUrl,
                        ), 100002,
                            exception.getErrorMessage("请求rep链接错误，请检查参数")
                        )
                        callback.onRepFail(100002, exception.getErrorMessage("请求rep链接错误，请检查参数"))
                } else {
                    RepTracker.trackFail("open", sessionId, mapOf(
                        "open_url" to openUrl,
                    ), 100004, exception.message ?: "请求rep链接错误")
                    callback.onRepFail(100004, exception.message ?: "请求rep链接错误")
                }
            }
        }

        // The request starts last; the callback above handles either result.
        RepRepository.getRepLink(openUrl, cb)
    }

}
