package com.taptap.sdk.login

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The signed-in user, as the sign-in service hands it over and as it is kept between starts. */
@Serializable
data class TapTapAccount(
    @SerialName("open_id") val openId: String,
    @SerialName("union_id") val unionId: String,
    val name: String? = null,
    @SerialName("access_token") val sdkToken: AccessToken? = null,
)

/** The user's access token: requests are signed with [macKey] and name [kid]. */
@Serializable
data class AccessToken(
    val kid: String,
    @SerialName("mac_key") val macKey: String,
)
