/*
 * Carries a base64 image and an optional QR code URL as a kotlinx.serialization model.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only base64Image has no default, so input must include base64img, while a missing qrcode_url
 * becomes null.
 */
@Serializable
data class ShareImageRequest(
    @SerialName("qrcode_url") val qrCodeUrl: String? = null,
    @SerialName("base64img") val base64Image: String,
    val fileExtension: String = "png",
)
