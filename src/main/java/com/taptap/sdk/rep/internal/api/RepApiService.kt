/*
 * Declares the Retrofit GET endpoint that fetches a Rep link, passing the map as query parameters
 * and parsing a RepResponse.
 */
package com.taptap.sdk.rep.internal.api

import com.taptap.sdk.base.network.annotation.Module
import com.taptap.sdk.rep.internal.model.RepResponse
import retrofit2.http.GET
import retrofit2.http.QueryMap

@Module(name = "TapRep", version = "4.10.7")
internal interface RepApiService {

    @GET("/rep/v1/get-uri")
    suspend fun getRepLink(
        @QueryMap params: Map<String, String> = emptyMap(),
    ): RepResponse

}
