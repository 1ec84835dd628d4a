/*
 * Registers itself on the Application once and passes each activity callback to every added
 * listener, in the order they were added. It keeps a weak reference to the latest created or
 * resumed activity. Its set of started activities decides when foreground and background are
 * reported.
 */
package com.taptap.sdk.base.utils.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the app's activities (registered on the Application by TapTapKit.init): the top
 * activity, and the app going to the foreground (first activity started) or background (last stopped).
 */
object TapActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {

    private var application: Application? = null
    /**
     * Weak, so the tracker does not keep a finished activity alive, and topActivity can return
     * null.
     */
    private var top: WeakReference<Activity>? = null
    /** Activities started since this tracker was registered and not stopped since. */
    private val started = mutableSetOf<Activity>()
    /**
     * Copy-on-write, so a listener added during delivery does not disturb the loop in progress.
     */
    private val callbacks = CopyOnWriteArrayList<TapActivityLifecycleCallbacks>()

    @JvmStatic
    val topActivity: Activity?
        @JvmName("topActivity") get() = top?.get()

    @JvmStatic
    fun getTopActivity(): Activity? = topActivity

    @Synchronized
    internal fun init(app: Application) {
        // A repeated init is ignored, so the tracker is never registered twice and never sees each
        // callback twice.
        if (application != null) return
        application = app
        app.registerActivityLifecycleCallbacks(this)
    }

    @JvmStatic
    fun registerActivityLifecycleCallbacks(callback: TapActivityLifecycleCallbacks) {
        // addIfAbsent skips a listener that is already in the list (by equals).
        callbacks.addIfAbsent(callback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        top = WeakReference(activity)
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        // Checked before the add, so foreground fires only when the count goes from 0 to 1, not
        // from 1 to 2.
        if (started.isEmpty()) callbacks.forEach { it.onForeground(activity.applicationContext) }
        started += activity
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
        // remove is false for an activity started before registration, so that activity cannot
        // trigger background. Otherwise the step from 1 to 0 fires it, after the stop callbacks.
        if (started.remove(activity) && started.isEmpty()) callbacks.forEach { it.onBackground(activity.applicationContext) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the current top, so a newer top is kept.
        if (top?.get() === activity) top = null
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }
}
