/*
 * Retrofit contract for the profile service: one GET fetches a user profile, and two POSTs with
 * request bodies create or delete a friendship. Each method is a Kotlin suspend function in Java
 * form, taking a Continuation and returning Object, so callers await it from a coroutine.
 */
package com.taptap.sdk.profile.internal.network.api;

import com.taptap.sdk.base.network.annotation.Module;
import com.taptap.sdk.profile.androidx.internal.network.request.FollowRequest;
import com.taptap.sdk.profile.androidx.internal.network.request.UnfollowRequest;
import com.taptap.sdk.profile.androidx.internal.network.response.FriendshipResponse;
import com.taptap.sdk.profile.internal.network.response.UserProfileResponse;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import java.util.Map;

import kotlin.coroutines.Continuation;

@Module(
  name = "TapProfile",
  version = "4.10.7"
)
public interface UserProfileApi {

  /**
   * Every map entry becomes a query parameter.
   */
  @GET("/account/v1/profile")
  Object getUserProfile(
      @QueryMap Map<String, String> params, Continuation<? super UserProfileResponse> continuation);

  @POST("/friendship/v1/create")
  Object follow(@Body FollowRequest request, Continuation<? super FriendshipResponse> continuation);

  @POST("/friendship/v1/delete")
  Object unfollow(@Body UnfollowRequest request, Continuation<? super FriendshipResponse> continuation);
}
