package com.taptap.sdk.cloudsave.internal.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 读取游戏存档 Token
 */
@Serializable
internal data class CloudSaveToken(
    val kid: String = "",
    @SerialName("key")
    val macKey: String = ""
)
