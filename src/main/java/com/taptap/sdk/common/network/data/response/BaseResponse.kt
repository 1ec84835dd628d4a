package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The common envelope of every answer: {"success": Boolean, "data": {...}}. */
@Serializable
data class BaseResponse(val success: Boolean, val data: JsonElement? = null)
