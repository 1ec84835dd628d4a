package com.taptap.sdk.common.model

import kotlinx.serialization.Serializable

/** An image from the server: its address and its average colour (hex, e.g. "#3A5F8C" or "0x3A5F8C"). */
@Serializable
data class Image(
    val url: String = "",
    val color: String = "",
)
