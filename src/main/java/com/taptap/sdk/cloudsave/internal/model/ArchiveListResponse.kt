package com.taptap.sdk.cloudsave.internal.model

import com.taptap.sdk.cloudsave.ArchiveData
import kotlinx.serialization.Serializable

/**
 * 游戏存档列表请求返回结果
 */
@Serializable
internal data class ArchiveListResponse(
    val saves: List<ArchiveData> = emptyList()
)
