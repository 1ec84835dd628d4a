/*
 * Startup task that passes the SDK options to TapUpdateInternal.init, declaring the GID and
 * database initialize tasks as its dependencies.
 */
package com.taptap.sdk.update.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Dependencies are given as fully qualified class-name strings, so renaming or moving those task
 * classes must be mirrored here.
 */
@Initialize(
    dependsOn = [
        "com.taptap.sdk.gid.GidInitializeTask",
        "com.taptap.sdk.db.DBInitializeTask"
    ]
)
internal class UpdateInitializeTask : InitializeTask {

    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapUpdateInternal.init(options)
    }
}
