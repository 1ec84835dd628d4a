package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The latest version: its name, release time (seconds) and what is new in it. */
@Serializable
data class ForceUpdateInfo(
    @SerialName("version_name")
    val versionName: String = "",
    @SerialName("release_time")
    val releaseTime: Long = 0,
    @SerialName("whats_new")
    val whatsNew: String = "",
)
