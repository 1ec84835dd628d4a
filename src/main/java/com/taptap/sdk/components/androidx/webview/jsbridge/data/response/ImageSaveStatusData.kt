/*
 * Serializable result telling, for one image id, whether its local and album saves succeeded.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Omitted status fields decode to null, but imageId is required.
 */
@Serializable
data class ImageSaveStatusData (
    @SerialName("imageId")
    val imageId: String,
    @SerialName("localStatus")
    val localStatus: Boolean? = null,
    @SerialName("albumStatus")
    val albumStatus: Boolean? = null,
)
