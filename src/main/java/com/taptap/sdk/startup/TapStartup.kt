package com.taptap.sdk.startup

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Runs the modules' start tasks, each once, every task after those its @Initialize names in
 * dependsOn. A name no task in the app carries only orders; it is not required.
 */
object TapStartup {

    /** Every module's task; those whose module is not in the app are skipped. */
    internal val tasks = listOf(
        "com.taptap.sdk.login.LoginInitializeTask",
        "com.taptap.sdk.cloudsave.internal.TapCloudSaveInitTask",
        "com.taptap.sdk.achievement.internal.AchievementInitializeTask",
        "com.taptap.sdk.leaderboard.LeaderboardInitializeTask",
        "com.taptap.sdk.moment.MomentInitializeTask",
        "com.taptap.sdk.rep.internal.RepInitializeTask",
        "com.taptap.sdk.review.internal.ReviewInitializeTask",
        "com.taptap.sdk.update.internal.UpdateInitializeTask",
    )

    private val done = mutableSetOf<String>()

    @JvmStatic
    @Synchronized
    fun run(context: Context, options: TapTapSdkOptions, taskNames: List<String> = tasks) {
        val present = taskNames.mapNotNull { name ->
            try {
                name to Class.forName(name)
            } catch (e: ClassNotFoundException) {
                null
            }
        }.toMap()
        val visiting = mutableSetOf<String>()
        fun start(name: String) {
            val task = present[name] ?: return
            if (name in done || !visiting.add(name)) return
            task.getAnnotation(Initialize::class.java)?.dependsOn?.forEach { start(it) }
            done += name
            TapLogger.logi("TapStartup", "execute $name")
            (task.getDeclaredConstructor().apply { isAccessible = true }.newInstance() as InitializeTask)
                .execute(context, options)
        }
        present.keys.forEach { start(it) }
    }
}
