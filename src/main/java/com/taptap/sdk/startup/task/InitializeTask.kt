package com.taptap.sdk.startup.task

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/** A module's start work, run once by TapStartup. */
interface InitializeTask {
    fun execute(context: Context, options: TapTapSdkOptions)
}
