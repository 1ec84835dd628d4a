/*
 * Three InitializeTask classes append to the shared ran list. Their @Initialize dependsOn names
 * the classes that must run before them: Third after Second and a gid task, Second after First.
 * The test passes their names in reverse order to TapStartup.run twice and expects each task to
 * run once, first to third.
 */
package com.taptap.sdk.startup

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A top-level list that is never cleared, so it collects entries across both run calls.
 */
val ran = mutableListOf<String>()

@Initialize(dependsOn = ["com.taptap.sdk.startup.SecondTask", "com.taptap.sdk.gid.GidInitializeTask"])
class ThirdTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) { ran += "third" }
}

@Initialize(dependsOn = ["com.taptap.sdk.startup.FirstTask"])
class SecondTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) { ran += "second" }
}

class FirstTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) { ran += "first" }
}

@RunWith(RobolectricTestRunner::class)
class TapStartupTest {

    @Test
    fun tasksRunOnceAfterTheirDependencies() {
        val names = listOf("Third", "Second", "First").map { "com.taptap.sdk.startup.${it}Task" }
        val context = RuntimeEnvironment.getApplication()
        // The gid task named in dependsOn is not in the app: it only orders, it is not required.
        TapStartup.run(context, TapTapSdkOptions(), names)
        // The second run must add nothing: tasks that already ran are skipped.
        TapStartup.run(context, TapTapSdkOptions(), names)
        assertEquals(listOf("first", "second", "third"), ran)
    }
}
