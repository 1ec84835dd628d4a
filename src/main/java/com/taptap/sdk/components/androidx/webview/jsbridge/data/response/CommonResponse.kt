/*
 * Bundles client identity and token values into one object that kotlinx.serialization can encode
 * as a single JSON object.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Six properties use their SerialName string as the JSON key, while clientId, clientToken and
 * accessToken keep their property names; only accessToken may be null.
 */
@Serializable
internal data class CommonResponse(
    @SerialName("User-Agent")
    val userAgent: String,
    @SerialName("X-Tap-Platform")
    val xTapPlatform: String,
    @SerialName("X-Tap-SDK-Module")
    val xTapSdkModule: String,
    @SerialName("X-Tap-SDK-Module-Version")
    val xTapSdkModuleVersion: String,
    @SerialName("X-Tap-SDK-Artifact")
    val xTapSdkArtifact: String,
    val clientId: String,
    val clientToken: String,
    val accessToken: String?,
    @SerialName("X-Tap-Device-Id")
    val xTapDeviceId: String,
)
