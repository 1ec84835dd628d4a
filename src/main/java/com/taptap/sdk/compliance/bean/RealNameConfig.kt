package com.taptap.sdk.compliance.bean

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The game's real-name settings: [manualEnable] whether users may enter their identity by hand. */
@Serializable
data class RealNameConfig(@SerialName("manual_enable") val manualEnable: Boolean = true)
