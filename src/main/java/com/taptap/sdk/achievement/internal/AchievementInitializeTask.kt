/*
 * Startup task that runs after the gid, database and login tasks. It copies region and client
 * credentials from the SDK options into TapAchievementInternal and marks it initialized. It then
 * starts a background upload of locally stored achievement data, reads the toast flag and records
 * an init tracking event.
 */
package com.taptap.sdk.achievement.internal

import android.content.Context
import com.taptap.sdk.achievement.extensions.runAsync
import com.taptap.sdk.achievement.options.TapTapAchievementOptions
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(
    dependsOn = [
        "com.taptap.sdk.gid.GidInitializeTask",
        "com.taptap.sdk.db.DBInitializeTask",
        "com.taptap.sdk.login.LoginInitializeTask",
    ]
)
internal class AchievementInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        TapAchievementInternal.apply {
            this.isInitialized = true
            this.regionType = options.region
            this.clientId = options.clientId
            this.clientToken = options.clientToken
            runAsync {
                TapAchievementInternal.tryUploadLocalData()
            }
            // The first TapTapAchievementOptions among the module options wins; without one, the
            // default options' enableToast value is used.
            isToastEnable = (TapTapKit.moduleOptions.filterIsInstance<TapTapAchievementOptions>().firstOrNull() ?: TapTapAchievementOptions()).enableToast
        }
        AchievementTracker.trackInit()

    }
}
