package com.taptap.sdk.review.internal

import com.taptap.sdk.base.network.annotation.Module
import retrofit2.http.GET

@Module(name = "TapReview", version = "4.10.7")
internal interface ReviewApiService {

    /** A one-time code that lets the review page know the game (and the signed-in user). */
    @GET("/review/v1/cross-app-code")
    suspend fun getCrossAppCode(): TapCrossAppCode
}
