/*
 * Declares a startup task that, when the SDK runs it, records an init event through RepTracker.
 */
package com.taptap.sdk.rep.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * The listed gid and DB tasks are declared as dependencies of this one.
 */
@Initialize(dependsOn = [
    "com.taptap.sdk.gid.GidInitializeTask",
    "com.taptap.sdk.db.DBInitializeTask"
])
internal class RepInitializeTask: InitializeTask {

    override fun execute(context: Context, options: TapTapSdkOptions) {
        RepTracker.trackInit()
    }

}
