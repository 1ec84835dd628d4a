/*
 * Startup task that prepares the moment module and bridges its events to
 * TapTapMoment.tapMomentCallback as numeric codes with a string payload. execute stores region and
 * client id, initialises TapTapMomentPlatform, forwards activity pause and resume as 500 and 600,
 * installs a broadcast receiver, then reports 40000 and tracks the init. The receiver maps each
 * known action string to a code and payload, tracking publish outcomes along the way.
 */
package com.taptap.sdk.moment

import android.app.Activity
import android.content.Context
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleCallbacks
import com.taptap.sdk.base.utils.lifecycle.TapActivityLifecycleTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.moment.legacy.utils.SimpleLocalBroadcastManager
import com.taptap.sdk.moment.legacy.utils.TapTapMomentPlatform
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

/**
 * Dependencies are named by class name string, so a renamed task is not caught at compile time.
 */
@Initialize(
    dependsOn = [
        "com.taptap.sdk.gid.GidInitializeTask",
        "com.taptap.sdk.db.DBInitializeTask",
        "com.taptap.sdk.login.LoginInitializeTask"
    ]
)
class MomentInitializeTask : InitializeTask {
    override fun execute(context: Context, options: TapTapSdkOptions) {
        // Moment.openTapMoment and Moment.getNoticeData read clientId from here, so they rely on
        // this task having run.
        TapMomentInternal.regionType = options.region
        TapMomentInternal.clientId = options.clientId
        TapTapMomentPlatform.init(context)
        // The callback is looked up at each event through a safe call, so one set after init still
        // gets pause and resume, and with none set the event is dropped.
        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(
            object : TapActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                    // paused
                    TapTapMoment.tapMomentCallback?.onCallback(
                        500,
                        ""
                    )
                }

                override fun onActivityResumed(activity: Activity) {
                    // resumed
                    TapTapMoment.tapMomentCallback?.onCallback(
                        600,
                        ""
                    )
                }
            }
        )
        registerBroadcast()
        // initialization complete
        TapTapMoment.tapMomentCallback?.onCallback(
            40000,
            ""
        )
        MomentTracker.trackInit()
    }

    private fun registerBroadcast() {
        val broadcastManager = SimpleLocalBroadcastManager.getInstance()
        // Clearing any earlier registration first keeps a rerun of execute from leaving the
        // previous receiver in place.
        broadcastManager.unRegisterReceiver()
        broadcastManager.registerReceiver { action, data ->
            val tapMomentCallback = TapTapMoment.tapMomentCallback
            // With no callback set the broadcast is dropped before the when, so the publish
            // tracking calls below only happen while a callback exists.
            if (tapMomentCallback == null) {
                return@registerReceiver
            }
            // map each broadcast action to its callback code and payload
            val result =
                when (action) {
                    "publish_success.moment.taptap.action" -> {
                        // Publish success, cancel and fail are tracked against the current publish
                        // session id; fail sends an empty map, -1 and a fixed message.
                        MomentTracker.trackSuccess(
                            "publish",
                            TapMomentInternal.currentPublishSessionId
                        )
                        10000 to ""
                    }

                    "publish_cancel.moment.taptap.action" -> {
                        MomentTracker.trackCancel(
                            "publish",
                            TapMomentInternal.currentPublishSessionId
                        )
                        10200 to ""
                    }

                    "publish_fail.moment.taptap.action" -> {
                        MomentTracker.trackFail(
                            "publish",
                            TapMomentInternal.currentPublishSessionId,
                            mapOf(),
                            -1,
                            "publish fail"
                        )
                        10100 to ""
                    }

                    "login_success.moment.taptap.action" -> {
                        // The payload is cast to String?, so an absent or null entry passes null
                        // on as the payload, while a non-string value throws ClassCastException.
                        val token = data["token"] as String?
                        60000 to token
                    }

                    "scene_event.moment.taptap.action" -> {
                        val event = data["event"] as String?
                        70000 to event
                    }

                    "appear.moment.taptap.action" -> {
                        30000 to ""
                    }

                    "disappear.moment.taptap.action" -> {
                        30100 to ""
                    }

                    "close_cancel.moment.taptap.action" -> {
                        50000 to ""
                    }

                    "close_confirm.moment.taptap.action" -> {
                        50100 to ""
                    }

                    else -> {
                        // Any action not listed returns here, so no callback is made for it.
                        return@registerReceiver
                    }
                }
            // For example a publish_success broadcast ends here as onCallback(10000, ""), and a
            // login_success as onCallback(60000, token).
            tapMomentCallback.onCallback(result.first, result.second)
        }
    }
}
