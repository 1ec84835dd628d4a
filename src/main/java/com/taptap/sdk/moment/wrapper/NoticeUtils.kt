/*
 * Fetches the reminder notice for a client from the moment API and decodes its data into
 * NoticeInfo. The query carries client_id and an X-UA string built from the region and the current
 * locale. The header map is empty, so no headers are added. The call uses the SDK default parser
 * and retry policy. The parser lambda returns null when data is absent or fails to decode.
 */
package com.taptap.sdk.moment.wrapper

import com.taptap.sdk.initializer.api.model.RegionType
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.http.call.TapHttpCall
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpParser
import com.taptap.sdk.kit.internal.http.hanlder.TapHttpRetry
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.moment.TapMomentApi
import com.taptap.sdk.moment.TapMomentInternal
import com.taptap.sdk.moment.legacy.entity.NoticeInfo

import kotlinx.serialization.json.decodeFromJsonElement

import java.util.Locale

class NoticeUtils private constructor() {
  companion object {

    /**
     * CN picks one product name; every other region uses the international one.
     */
    private fun xua(): String {
      val pn: String = when (TapMomentInternal.regionType) {
        RegionType.CN -> "itkMoments"
        // TapAPI的渠道参数，默认渠道是国际
        else -> "itkMomentsIntl"
      }

      // Locale is read on each call, so en_US gives LANG=en&LOC=US.
      return "V=1&PN=$pn" +
          "&VN_CODE=410070000&VN=4.10.7" +
          "&LANG=${Locale.getDefault().language}" +
          "&LOC=${Locale.getDefault().country}"
    }
    internal suspend fun getNoticeInfo(
      clientId: String,
    ): Result<NoticeInfo?> {
      // X-UA is its own query entry (the request encodes each value).
      val query: Map<String, String> = mapOf("client_id" to clientId, "X-UA" to xua())

      val headers: Map<String, String> = mapOf()

      // Queries and headers must be added before the request is wrapped in the call below.
      val request = TapMomentApi.netApi.get("/feed/v1/reminder-with-user")
      for ((key, value) in query) {
        request.addQuery(key, value)
      }
      for ((key, value) in headers) {
        request.addHeader(key, value)
      }

      val call = TapHttpCall(/* request = */
        request, /* parser = */ TapHttpParser.SdkDefaultParser { data ->
          if (data != null) {
            try {
              // Decode errors are logged and turned into null instead of being thrown.
              TapJson.json.decodeFromJsonElement<NoticeInfo?>(data)
            } catch (e: Exception) {
              // data 转化出错
              TapLogger.loge("TapJson", throwable = e)
              null
            }
          } else {
            null
          }
        }, /* retry = */ TapHttpRetry.SdkDefault(request.backoffHandler)
      )
      // Returns whatever enqueueResult produces, unchanged.
      return call.enqueueResult()
    }
  }
}
