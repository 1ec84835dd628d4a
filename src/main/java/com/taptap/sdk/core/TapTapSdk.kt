package com.taptap.sdk.core

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.TapStartup

/** The SDK's start: stores the context and options, then runs the modules' start tasks. */
object TapTapSdk {
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions, vararg moduleOptions: TapTapSdkBaseOptions) {
        TapTapKit.init(context, options)
        TapTapKit.moduleOptions = moduleOptions.toList()
        TapStartup.run(TapTapKit.context, options)
    }
}
