package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.TapStartup

/** The SDK's start: stores the context and options, then runs the modules' start tasks. */
object TapTapSdk {
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        TapTapKit.init(context, options)
        TapStartup.run(TapTapKit.context, options)
    }
}
