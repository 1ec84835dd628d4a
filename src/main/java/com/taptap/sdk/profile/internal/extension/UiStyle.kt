package com.taptap.sdk.profile.internal.extension

import com.taptap.sdk.kit.internal.TapTapKit

/** The card's layout style for tracking: "portrait" or "landscape", after the SDK options. */
val uiStyle: String
    get() = if (TapTapKit.sdkOptions.screenOrientation == 0) "portrait" else "landscape"
