/*
 * Every method has an empty body, so a listener overrides only what it needs. onForeground and
 * onBackground are not platform callbacks: the lifecycle tracker calls them with the application
 * context. It does so when the first activity starts and when the last started one stops.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

/** Activity callbacks with empty defaults, plus the app going to the foreground or background. */
interface TapActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    fun onForeground(context: Context) {}
    fun onBackground(context: Context) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
