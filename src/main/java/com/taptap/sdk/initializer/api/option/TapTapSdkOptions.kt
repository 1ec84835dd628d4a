package com.taptap.sdk.initializer.api.option

import com.taptap.sdk.initializer.api.model.RegionType
import java.util.Locale

/** What the game hands to the SDK at start; screenOrientation 0 is portrait, 1 landscape. */
data class TapTapSdkOptions @JvmOverloads constructor(
    var clientId: String = "",
    var clientToken: String = "",
    var region: RegionType = RegionType.CN,
    var enableLog: Boolean = false,
    var preferredLanguage: Locale = Locale.getDefault(),
    var screenOrientation: Int = 0,
)
