package com.taptap.sdk.update.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The latest version's package to download. */
@Serializable
data class UpdateDownloadInfo(
    @SerialName("version_name")
    val versionName: String = "",
    @SerialName("url")
    var url: String = "",
)
