/*
 * Retrofit contract asking the update service for the latest app release, as a suspend function
 * taking a Continuation.
 */
package com.taptap.sdk.update.network;

import com.taptap.sdk.base.network.annotation.Module;
import retrofit2.http.GET;
import retrofit2.http.Query;
import com.taptap.sdk.update.bean.ForceUpdateResult;

import kotlin.coroutines.Continuation;

@Module(name = "TapUpdate", version = "4.10.7")
public interface UpdateApiService {
    /**
     * Sends the client ID and version code as query parameters.
     */
    @GET("/app/v1/get-latest")
    Object checkForceUpdate(@Query("identifier") String clientId, @Query("app_version_code") int versionCode, Continuation<? super ForceUpdateResult> continuation);
}
