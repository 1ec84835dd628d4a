package com.taptap.sdk.kit.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.core.TapTapSdkBaseOptions
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/**
 * Holds the Application context and the SDK options handed to [init]; every module reads them
 * from here.
 */
object TapTapKit {

    lateinit var context: Context
        @JvmName("context") get
        private set

    lateinit var sdkOptions: TapTapSdkOptions
        @JvmName("sdkOptions") get
        private set

    /** The modules' own options (e.g. the achievement module's) handed to TapTapSdk.init. */
    var moduleOptions: List<TapTapSdkBaseOptions> = emptyList()
        internal set

    @JvmStatic
    fun getContext(): Context = context

    @JvmStatic
    fun getSdkOptions(): TapTapSdkOptions = sdkOptions

    @JvmStatic
    val topActivity: Activity?
        get() = TapActivityLifecycleTracker.topActivity

    /** True once [init] has stored the context and the options. */
    @JvmStatic
    fun isInitialized(): Boolean = this::sdkOptions.isInitialized

    /** The R&D environment switch; nothing turns it on, so the release hosts are used. */
    @JvmStatic
    fun isRND(): Boolean = false

    /** Stores the Application context and the options, and starts tracking activities. */
    @JvmStatic
    fun init(context: Context, options: TapTapSdkOptions) {
        val app = context.applicationContext ?: context
        this.context = app
        this.sdkOptions = options
        TapLogger.enableLog = options.enableLog
        if (app is Application) TapActivityLifecycleTracker.init(app)
    }
}
