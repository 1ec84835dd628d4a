package com.taptap.sdk.compliance.bean

/** The checked user: [adult] holds the age limit (an age bracket; 110 adult, 100 minor of unknown age). */
data class UserInfo(
    val openId: String,
    val adult: Int,
    val accessToken: String,
)
