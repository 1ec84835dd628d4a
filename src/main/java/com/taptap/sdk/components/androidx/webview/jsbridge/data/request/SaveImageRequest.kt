/*
 * Describes one base64-encoded chunk of an image as a kotlinx.serialization model.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Total chunk count uses the serial name chunks, and fileExtension defaults to png when absent.
 */
@Serializable
internal class SaveImageRequest(
    val imageId: String,
    val chunkIndex: Int,
    val base64Data: String,
    val saveAlbum: Boolean,
    val mimeType: String,
    @SerialName("chunks") val totalChunks: Int,
    val fileExtension: String = "png",
)
