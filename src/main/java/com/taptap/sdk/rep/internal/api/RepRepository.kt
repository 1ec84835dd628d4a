/*
 * Fetches a Rep link for an open URL in the background and reports the result through a
 * TapTapCallback. The request runs inside runAsync and goes through the lazily built Retrofit
 * service with a fixed retry strategy. Any thrown error is turned into a TapTap exception before
 * onFail is called.
 */
package com.taptap.sdk.rep.internal.api

import com.taptap.sdk.common.network.provideRetrofit
import com.taptap.sdk.common.network.retry.RetryStrategy
import com.taptap.sdk.common.network.retry.RetryUtils
import com.taptap.sdk.common.network.throwable.TapNetworkException
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.baseUrl
import com.taptap.sdk.kit.internal.extensions.tapVersionCode
import com.taptap.sdk.kit.internal.http.TapHttpException
import com.taptap.sdk.rep.internal.extensions.getErrorMessage
import com.taptap.sdk.rep.internal.extensions.runAsync
import com.taptap.sdk.rep.internal.model.RepResponse
import kotlinx.coroutines.Job

internal object RepRepository {

    /**
     * Built on first use, so the Retrofit instance takes baseUrl as it stands at the first
     * request.
     */
    private val apiService: RepApiService by lazy {
        provideRetrofit(baseUrl).create(RepApiService::class.java)
    }

    fun getRepLink(
        openUrl: String,
        callback: TapTapCallback<RepResponse>
    ): Job = runAsync {
        try {
            val params = mutableMapOf<String, String>()
            params["open_url"] = openUrl
            // Only send the TapTap client version when it is known
            tapVersionCode.takeIf { it >= 0 }?.let {
                // For example, a version code of 123 is sent as "123", and a negative one leaves
                // the parameter out.
                params["taptap_version_code"] = "$it"
            }
            val response = RetryUtils.retry(RetryStrategy.Fixed()) {
                apiService.getRepLink(
                    params
                )
            }
            // The callback runs on the IO dispatcher that runAsync launches on, so callers must
            // switch threads themselves for UI work.
            callback.onSuccess(response)
        } catch (error: Throwable) {
            // The server's answer keeps its error, so TapRepInternal can tell the failures apart.
            callback.onFail(
                if (error is TapNetworkException) TapHttpException.ServerError(
                    TapHttpException.ErrorData(error.err.code, error.err.msg, error.err.apiErr.err)
                ) else TapTapException(error.getErrorMessage("获取Rep链接失败"))
            )
        }
    }

}
