/*
 * Startup task that runs after the GID, database and login tasks. It stores the SDK options
 * globally, forces the leaderboard UI factory to load and submits an "init" tracking event. Any
 * exception is logged and swallowed, so SDK startup continues.
 */
package com.taptap.sdk.leaderboard

import android.content.Context
import android.util.Log
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.event.DefaultTrackEvent
import com.taptap.sdk.leaderboard.ui.LeaderboardFactoryProvider
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask
import kotlin.properties.Delegates

/**
 * 榜单初始化 Task，负责在初始化时加载 Leaderboard 模块
 */
@Initialize(
    dependsOn = [
        "com.taptap.sdk.gid.GidInitializeTask",
        "com.taptap.sdk.db.DBInitializeTask",
        "com.taptap.sdk.login.LoginInitializeTask"
    ]
)
class LeaderboardInitializeTask : InitializeTask {

    override fun execute(context: Context, options: TapTapSdkOptions) {

        try {
            // This is assigned first, so sdkOptions is already set if the factory lookup or
            // tracking throws afterwards.
            sdkOptions = options

            // 获取工厂实例
            val factory = LeaderboardFactoryProvider.instance.factory

            DefaultTrackEvent.Builder("init")
                .putArgs("func_name", "init")
                .build()
                .submit()


            Log.i(TAG, "Leaderboard factory loaded: ${factory.javaClass.simpleName}")

        } catch (e: Exception) {
            // 记录错误但不阻止初始化流程
            Log.e(TAG, "Failed to initialize leaderboard factory", e)
        }
    }

    companion object {
        private const val TAG = "Leaderboard"
        /**
         * This is a Delegates.notNull property, so reading it before execute has run throws
         * IllegalStateException.
         */
        var sdkOptions: TapTapSdkOptions by Delegates.notNull()
    }
}
